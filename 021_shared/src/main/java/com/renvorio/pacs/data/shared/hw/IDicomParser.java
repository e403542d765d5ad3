package com.renvorio.pacs.data.shared.hw;

/**
 * Interface of a IDicomParser that is able to parse a PS 3.10 file.
 *
 */
public interface IDicomParser {
	
	/**
	 * Parses the PS 3.10 file and reports the results back to the IDicomDataListener that was registered with
	 * the IDicomParser.
	 * <p>
	 * The method returns after the IDicomDataListener accepted the results. This normally means that the data
	 * is stored in cache already.
	 * <p>
	 * Note that this method will most likely block until the PS 3.10 file has been read completely.
	 * 
	 * @return
	 * 			the number of bytes that could be parsed from the file or <code>-1</code> if an error occurred
	 * @throws RuntimeException
	 * 			if the file is corrupted
	 */
	public abstract long parse();
	
	/**
	 * Sets a parser that processes the data itself.
	 * 
	 * @param extender
	 */
	public abstract void setExtender(IDicomParserExtender extender);
	
	/**
	 * This is used if the transfer syntax tag is missing, but the transfer syntax is known.
	 *
	 */
	public void setMissingTransferSyntaxUID(String transferSyntaxUID);
	
}
