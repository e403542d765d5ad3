<?xml version="1.0" encoding="UTF-8"?>
<!--
  Structured report (DICOM native XML model, PS3.19 A.1, as written by SAXWriter) to HTML for
  EnhancedHTMLStructuredReportView. The view post-processes the output: PAT_NAME, PAT_ID,
  PAT_BIRTHDATE, PAT_SEX, REPORT_DATE, REPORT_STATUS, PHYSICIAN_NAMES_READING_STUDY and
  ORBIS_REPORT_HISTORY are label placeholders; DATE, TIME, DATETIME, PNAME, TRANSLATE-CODE,
  IMAGE, COMPOSITE and WAVEFORM elements are replaced by formatted values and links.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>

	<!-- "<value>code</value>..." of concept name code values left out in the reduced view -->
	<xsl:param name="FILTERED_CODE_VALUES" select="''"/>
	<xsl:param name="LANGUAGE" select="'en'"/>
	<xsl:param name="REDUCED_VIEW_PROCESSING" select="'false'"/>
	<xsl:param name="ORBIS_REPORT" select="'false'"/>

	<xsl:template match="/NativeDicomModel">
		<html>
			<!-- line break after <html>: the view strips "<html...>" up to the last '>' of its line -->
			<xsl:text>&#10;</xsl:text>
			<body>
				<h2>
					<xsl:call-template name="codeMeaning">
						<xsl:with-param name="seq" select="DicomAttribute[@tag='0040A043']"/>
					</xsl:call-template>
				</h2>
				<table>
					<tr><td>PAT_NAME</td><td><b><PNAME><xsl:value-of select="DicomAttribute[@tag='00100010']/PersonName[1]/Alphabetic/FamilyName"/>^<xsl:value-of select="DicomAttribute[@tag='00100010']/PersonName[1]/Alphabetic/GivenName"/>^<xsl:value-of select="DicomAttribute[@tag='00100010']/PersonName[1]/Alphabetic/MiddleName"/>^<xsl:value-of select="DicomAttribute[@tag='00100010']/PersonName[1]/Alphabetic/NamePrefix"/>^<xsl:value-of select="DicomAttribute[@tag='00100010']/PersonName[1]/Alphabetic/NameSuffix"/></PNAME></b></td></tr>
					<tr><td>PAT_ID</td><td><b><xsl:value-of select="DicomAttribute[@tag='00100020']/Value[1]"/></b></td></tr>
					<tr><td>PAT_BIRTHDATE</td><td><b><xsl:if test="DicomAttribute[@tag='00100030']/Value"><DATE><xsl:value-of select="DicomAttribute[@tag='00100030']/Value[1]"/></DATE></xsl:if></b></td></tr>
					<tr><td>PAT_SEX</td><td><b><xsl:value-of select="DicomAttribute[@tag='00100040']/Value[1]"/></b></td></tr>
					<xsl:choose>
						<xsl:when test="$ORBIS_REPORT = 'true'">ORBIS_REPORT_HISTORY</xsl:when>
						<xsl:otherwise>
							<tr><td>REPORT_DATE</td><td><b><xsl:if test="DicomAttribute[@tag='00080023']/Value"><DATE><xsl:value-of select="DicomAttribute[@tag='00080023']/Value[1]"/></DATE></xsl:if><xsl:text> </xsl:text><xsl:if test="DicomAttribute[@tag='00080033']/Value"><TIME><xsl:value-of select="DicomAttribute[@tag='00080033']/Value[1]"/></TIME></xsl:if></b></td></tr>
						</xsl:otherwise>
					</xsl:choose>
					PHYSICIAN_NAMES_READING_STUDY
					<tr><td>REPORT_STATUS</td><td><b><xsl:value-of select="DicomAttribute[@tag='0040A491']/Value[1]"/><xsl:if test="DicomAttribute[@tag='0040A493']/Value">, <xsl:value-of select="DicomAttribute[@tag='0040A493']/Value[1]"/></xsl:if></b></td></tr>
				</table>
				<xsl:apply-templates select="DicomAttribute[@tag='0040A730']/Item"/>
			</body>
		</html>
	</xsl:template>

	<!-- one content item of the Content Sequence (0040,A730) -->
	<xsl:template match="Item">
		<xsl:variable name="code" select="DicomAttribute[@tag='0040A043']/Item[1]/DicomAttribute[@tag='00080100']/Value[1]"/>
		<xsl:variable name="type" select="DicomAttribute[@tag='0040A040']/Value[1]"/>
		<xsl:if test="not($REDUCED_VIEW_PROCESSING = 'true' and string($code) != '' and contains($FILTERED_CODE_VALUES, concat('&lt;value&gt;', $code, '&lt;/value&gt;')))">
			<xsl:choose>
				<xsl:when test="$type = 'CONTAINER'">
					<p>
						<xsl:call-template name="conceptName"/>
					</p>
					<div style="margin-left:16px">
						<xsl:apply-templates select="DicomAttribute[@tag='0040A730']/Item"/>
					</div>
				</xsl:when>
				<xsl:otherwise>
					<p>
						<xsl:if test="DicomAttribute[@tag='0040A043']/Item">
							<xsl:call-template name="conceptName"/>
							<xsl:text>: </xsl:text>
						</xsl:if>
						<b><xsl:call-template name="value"><xsl:with-param name="type" select="$type"/></xsl:call-template></b>
					</p>
					<xsl:if test="DicomAttribute[@tag='0040A730']/Item">
						<div style="margin-left:16px">
							<xsl:apply-templates select="DicomAttribute[@tag='0040A730']/Item"/>
						</div>
					</xsl:if>
				</xsl:otherwise>
			</xsl:choose>
		</xsl:if>
	</xsl:template>

	<xsl:template name="conceptName">
		<TRANSLATE-CODE><VALUE><xsl:value-of select="DicomAttribute[@tag='0040A043']/Item[1]/DicomAttribute[@tag='00080100']/Value[1]"/></VALUE><DEFAULT><xsl:value-of select="DicomAttribute[@tag='0040A043']/Item[1]/DicomAttribute[@tag='00080104']/Value[1]"/></DEFAULT></TRANSLATE-CODE>
	</xsl:template>

	<xsl:template name="codeMeaning">
		<xsl:param name="seq"/>
		<xsl:value-of select="$seq/Item[1]/DicomAttribute[@tag='00080104']/Value[1]"/>
	</xsl:template>

	<xsl:template name="value">
		<xsl:param name="type"/>
		<xsl:choose>
			<xsl:when test="$type = 'TEXT'">
				<xsl:value-of select="DicomAttribute[@tag='0040A160']/Value[1]"/>
			</xsl:when>
			<xsl:when test="$type = 'CODE'">
				<xsl:call-template name="codeMeaning">
					<xsl:with-param name="seq" select="DicomAttribute[@tag='0040A168']"/>
				</xsl:call-template>
			</xsl:when>
			<xsl:when test="$type = 'NUM'">
				<xsl:variable name="mv" select="DicomAttribute[@tag='0040A300']/Item[1]"/>
				<xsl:value-of select="$mv/DicomAttribute[@tag='0040A30A']/Value[1]"/>
				<xsl:text> </xsl:text>
				<xsl:value-of select="$mv/DicomAttribute[@tag='004008EA']/Item[1]/DicomAttribute[@tag='00080100']/Value[1]"/>
			</xsl:when>
			<xsl:when test="$type = 'DATE'">
				<DATE><xsl:value-of select="DicomAttribute[@tag='0040A121']/Value[1]"/></DATE>
			</xsl:when>
			<xsl:when test="$type = 'TIME'">
				<TIME><xsl:value-of select="DicomAttribute[@tag='0040A122']/Value[1]"/></TIME>
			</xsl:when>
			<xsl:when test="$type = 'DATETIME'">
				<DATETIME><xsl:value-of select="DicomAttribute[@tag='0040A120']/Value[1]"/></DATETIME>
			</xsl:when>
			<xsl:when test="$type = 'PNAME'">
				<xsl:variable name="pn" select="DicomAttribute[@tag='0040A123']/PersonName[1]/Alphabetic"/>
				<PNAME><xsl:value-of select="$pn/FamilyName"/>^<xsl:value-of select="$pn/GivenName"/>^<xsl:value-of select="$pn/MiddleName"/>^<xsl:value-of select="$pn/NamePrefix"/>^<xsl:value-of select="$pn/NameSuffix"/></PNAME>
			</xsl:when>
			<xsl:when test="$type = 'UIDREF'">
				<xsl:value-of select="DicomAttribute[@tag='0040A124']/Value[1]"/>
			</xsl:when>
			<xsl:when test="$type = 'IMAGE'">
				<xsl:variable name="ref" select="DicomAttribute[@tag='00081199']/Item[1]"/>
				<xsl:variable name="ps" select="$ref/DicomAttribute[@tag='00081199']/Item[1]"/>
				<IMAGE><SOP_CLASS_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081150']/Value[1]"/></SOP_CLASS_UID><SOP_INSTANCE_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081155']/Value[1]"/></SOP_INSTANCE_UID><FRAME_NUMBERS><xsl:for-each select="$ref/DicomAttribute[@tag='00081160']/Value"><xsl:if test="position() &gt; 1">,</xsl:if><xsl:value-of select="."/></xsl:for-each></FRAME_NUMBERS><PS_SOP_CLASS_UID><xsl:value-of select="$ps/DicomAttribute[@tag='00081150']/Value[1]"/></PS_SOP_CLASS_UID><PS_SOP_INSTANCE_UID><xsl:value-of select="$ps/DicomAttribute[@tag='00081155']/Value[1]"/></PS_SOP_INSTANCE_UID></IMAGE>
			</xsl:when>
			<xsl:when test="$type = 'COMPOSITE'">
				<xsl:variable name="ref" select="DicomAttribute[@tag='00081199']/Item[1]"/>
				<COMPOSITE><SOP_CLASS_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081150']/Value[1]"/></SOP_CLASS_UID><SOP_INSTANCE_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081155']/Value[1]"/></SOP_INSTANCE_UID></COMPOSITE>
			</xsl:when>
			<xsl:when test="$type = 'WAVEFORM'">
				<xsl:variable name="ref" select="DicomAttribute[@tag='00081199']/Item[1]"/>
				<WAVEFORM><SOP_CLASS_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081150']/Value[1]"/></SOP_CLASS_UID><SOP_INSTANCE_UID><xsl:value-of select="$ref/DicomAttribute[@tag='00081155']/Value[1]"/></SOP_INSTANCE_UID><CHANNELS><xsl:for-each select="$ref/DicomAttribute[@tag='0040A0B0']/Value"><xsl:if test="position() &gt; 1">,</xsl:if><xsl:value-of select="."/></xsl:for-each></CHANNELS></WAVEFORM>
			</xsl:when>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
