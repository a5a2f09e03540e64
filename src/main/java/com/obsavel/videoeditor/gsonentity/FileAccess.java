/*
 * Writes byte ranges into a local file, starting from a byte offset chosen when the object is
 * built.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 *
 * We access a local file in a specified position.
 */
public class FileAccess implements Serializable
{

	private RandomAccessFile oSavedFile;

	private long nPos;

	public FileAccess() throws IOException
	{
		this("", 0);
	}

	public FileAccess(String sName, long nPos) throws IOException
	{
		oSavedFile = new RandomAccessFile(sName, "rw");
		this.nPos = nPos;
		oSavedFile.seek(nPos);
	}

	/**
	 * Writes at the current file pointer, which then advances by nLen, so successive calls
	 * continue where the last one ended; synchronized serialises calls on one instance.
	 */
	public synchronized int write(byte[] b, int nStart, int nLen) throws IOException
	{
		oSavedFile.write(b, nStart, nLen);
		return nLen;
	}
}
