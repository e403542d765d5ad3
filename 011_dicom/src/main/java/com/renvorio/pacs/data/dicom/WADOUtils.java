/*
 * Builds WADO retrieval URLs for DICOM objects and, when the source node needs it, gives them a
 * stream handler that adds the login session to each opened connection. The public builders read
 * the "wadoURI" base from the source's properties and append the WADO query. They then pass the
 * text to the private makeURL, which chooses between a plain URL and a session-attaching one.
 */
package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.data.dicom.node.DicomNodeTypeUtils;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.login.LoginSessionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class WADOUtils
{

	private WADOUtils() {}

	public static URL makeURL( IDataInfoSource source, String wadoURI) throws MalformedURLException {
		return makeURL( wadoURI, DicomNodeTypeUtils.isCurrentDeepUnityArchive(source));
	}

	public static URL makeURL( IDicomNode source, String wadoURI) throws MalformedURLException {
		return makeURL( wadoURI, DicomNodeTypeUtils.isCurrentDeepUnityArchive(source));
	}

	/**
	 * Sources that DicomNodeTypeUtils reports as the current archive get the custom handler; any
	 * other source gets a URL with the default handler, which sends no session data.
	 */
	private static URL makeURL( String wadoURI, boolean isAuthenticationRequired) throws MalformedURLException {
		if( isAuthenticationRequired) {
			return new URL( null, wadoURI, WadoURLStreamHandler.INSTANCE);
		}
		return new URL( wadoURI);
	}


	public static URL makeURL(ILoadableInfo object)
	{
		try{
			IDataInfoSource source = object.getSource();
			String wadoURI = (String)source.getIdentifier().getPropertiesOwner().properties().get( "wadoURI");
			StringBuilder s = new StringBuilder( wadoURI);
			s.append( "?requestType=WADO&contentType=application/dicom&studyUID=");
			s.append( object.getStudyUID()).append( "&seriesUID=").append( object.getSeriesUID()).append( "&objectUID=");
			s.append( object.getSOPInstanceUID());
			if( object.getType()==ILoadableInfo.LoadableType.OrigObject) {
				s.append( "&useOrig=true");
			}
			if( object.isFrameSelection())
			{
				int[] selection = object.getFrameSelection();

				// Only the first three entries of the frame selection are sent, joined by commas.
				s.append( "&calculatedFrameList=").append( selection[0]).append(',').append( selection[1]).append( ',').append( selection[2]);

			}
			return makeURL( source, s.toString());
		}
		catch( MalformedURLException e)
		{
			//ignore
		}
		// Reached only when the built text is not a valid URL; callers get null instead of an
		// exception.
		return null;
	}

	public static URL makeFullURL( IDataInfoSource source, String studyUID, String seriesUID, String sopInstanceUID)
	{
		try{
			String wadoURI = (String)source.getIdentifier().getPropertiesOwner().properties().get( "wadoURI");
			StringBuilder s = new StringBuilder( wadoURI);
			s.append( "?requestType=WADO&contentType=application/dicom&studyUID=");
			s.append( studyUID).append( "&seriesUID=").append( seriesUID).append( "&objectUID=");
			s.append( sopInstanceUID);

			return makeURL( source, s.toString());
		}
		catch( MalformedURLException e)
		{
			//ignore
		}
		return null;
	}

	private static class WadoURLStreamHandler extends URLStreamHandler
	{
		final static WadoURLStreamHandler INSTANCE = new WadoURLStreamHandler();

		@Override
		protected URLConnection openConnection(URL url) throws IOException
		{
			// Reopens through a fresh URL built from the text form, so the default protocol
			// handler makes the connection; the cast requires an http or https URL.
			HttpURLConnection connection = (HttpURLConnection) new URL( url.toExternalForm()).openConnection();
			LoginSessionFactory.getSession().attach( connection);
			return connection;
		}

	}
}
