<?xml version="1.0" encoding="UTF-8"?>
<!--
  HL7 CDA document to HTML for the CDA report views (CDAReportView, CDAReportViewUtil): the
  document title, the patient, the author and each section's title and narrative block.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:n1="urn:hl7-org:v3" exclude-result-prefixes="n1">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>

	<xsl:template match="/">
		<xsl:apply-templates select="n1:ClinicalDocument"/>
	</xsl:template>

	<xsl:template match="n1:ClinicalDocument">
		<html>
			<head>
				<title><xsl:value-of select="n1:title"/></title>
			</head>
			<body>
				<h2><xsl:value-of select="n1:title"/></h2>
				<table>
					<xsl:for-each select="n1:recordTarget/n1:patientRole">
						<tr>
							<td>Patient</td>
							<td><b><xsl:apply-templates select="n1:patient/n1:name[1]"/></b></td>
						</tr>
						<xsl:if test="n1:patient/n1:birthTime/@value">
							<tr><td>Birth date</td><td><b><xsl:call-template name="date"><xsl:with-param name="ts" select="n1:patient/n1:birthTime/@value"/></xsl:call-template></b></td></tr>
						</xsl:if>
					</xsl:for-each>
					<xsl:if test="n1:effectiveTime/@value">
						<tr><td>Date</td><td><b><xsl:call-template name="date"><xsl:with-param name="ts" select="n1:effectiveTime/@value"/></xsl:call-template></b></td></tr>
					</xsl:if>
					<xsl:for-each select="n1:author/n1:assignedAuthor/n1:assignedPerson/n1:name">
						<tr><td>Author</td><td><b><xsl:apply-templates select="."/></b></td></tr>
					</xsl:for-each>
				</table>
				<xsl:apply-templates select="n1:component/n1:structuredBody/n1:component/n1:section"/>
				<xsl:apply-templates select="n1:component/n1:nonXMLBody/n1:text[not(@mediaType) or starts-with(@mediaType, 'text/')]"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="n1:section">
		<div>
			<xsl:if test="n1:title">
				<h3><xsl:value-of select="n1:title"/></h3>
			</xsl:if>
			<xsl:apply-templates select="n1:text"/>
			<div style="margin-left:16px">
				<xsl:apply-templates select="n1:component/n1:section"/>
			</div>
		</div>
	</xsl:template>

	<!-- the narrative block -->
	<xsl:template match="n1:text">
		<div><xsl:apply-templates/></div>
	</xsl:template>
	<xsl:template match="n1:paragraph">
		<p><xsl:apply-templates/></p>
	</xsl:template>
	<xsl:template match="n1:br">
		<br/>
	</xsl:template>
	<xsl:template match="n1:content">
		<span><xsl:apply-templates/></span>
	</xsl:template>
	<xsl:template match="n1:caption">
		<b><xsl:apply-templates/></b>
	</xsl:template>
	<xsl:template match="n1:list">
		<xsl:apply-templates select="n1:caption"/>
		<xsl:choose>
			<xsl:when test="@listType = 'ordered'">
				<ol><xsl:apply-templates select="n1:item"/></ol>
			</xsl:when>
			<xsl:otherwise>
				<ul><xsl:apply-templates select="n1:item"/></ul>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
	<xsl:template match="n1:item">
		<li><xsl:apply-templates/></li>
	</xsl:template>
	<xsl:template match="n1:table">
		<table border="1"><xsl:apply-templates/></table>
	</xsl:template>
	<xsl:template match="n1:thead|n1:tbody|n1:tfoot">
		<xsl:apply-templates/>
	</xsl:template>
	<xsl:template match="n1:tr">
		<tr><xsl:apply-templates/></tr>
	</xsl:template>
	<xsl:template match="n1:th">
		<th><xsl:apply-templates/></th>
	</xsl:template>
	<xsl:template match="n1:td">
		<td><xsl:apply-templates/></td>
	</xsl:template>
	<xsl:template match="n1:sub">
		<sub><xsl:apply-templates/></sub>
	</xsl:template>
	<xsl:template match="n1:sup">
		<sup><xsl:apply-templates/></sup>
	</xsl:template>

	<xsl:template match="n1:name">
		<xsl:for-each select="n1:prefix|n1:given|n1:family|n1:suffix">
			<xsl:if test="position() &gt; 1"><xsl:text> </xsl:text></xsl:if>
			<xsl:value-of select="."/>
		</xsl:for-each>
		<xsl:if test="not(*)"><xsl:value-of select="."/></xsl:if>
	</xsl:template>

	<!-- HL7 TS value yyyyMMdd[HHmm...] as yyyy-MM-dd [HH:mm] -->
	<xsl:template name="date">
		<xsl:param name="ts"/>
		<xsl:value-of select="substring($ts, 1, 4)"/>
		<xsl:if test="string-length($ts) &gt;= 6">-<xsl:value-of select="substring($ts, 5, 2)"/></xsl:if>
		<xsl:if test="string-length($ts) &gt;= 8">-<xsl:value-of select="substring($ts, 7, 2)"/></xsl:if>
		<xsl:if test="string-length($ts) &gt;= 12"><xsl:text> </xsl:text><xsl:value-of select="substring($ts, 9, 2)"/>:<xsl:value-of select="substring($ts, 11, 2)"/></xsl:if>
	</xsl:template>
</xsl:stylesheet>
