package com.idrsolutions.image.tiff;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * STAND-IN for the commercial TIFF decoder. It hands on to the JDK's TIFF ImageReader. Pages are
 * numbered from 1. A source that is not a TIFF throws "This is not a valid Tiff File", a page past
 * the last one throws "PageNumber should not be greater than Total page count".
 */
public class TiffDecoder
{
	private final ImageReader reader;
	private final int pageCount;

	public TiffDecoder(byte[] data) throws Exception
	{
		this(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
	}

	public TiffDecoder(RandomAccessFile file) throws Exception
	{
		this(ImageIO.createImageInputStream(file));
	}

	private TiffDecoder(ImageInputStream input) throws Exception
	{
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("TIFF");
		reader = readers.next();
		byte[] head = new byte[4];
		input.mark();
		int read = input.read(head);
		input.reset();
		if (read < 4 || !((head[0] == 'I' && head[1] == 'I' && head[2] == 42 && head[3] == 0)
				|| (head[0] == 'M' && head[1] == 'M' && head[2] == 0 && head[3] == 42)))
		{
			throw new Exception("This is not a valid Tiff File");
		}
		reader.setInput(input, false, true);
		pageCount = reader.getNumImages(true);
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public BufferedImage read(int page) throws Exception
	{
		if (page > pageCount)
		{
			throw new Exception("PageNumber should not be greater than Total page count");
		}
		try
		{
			return reader.read(page - 1);
		}
		catch (IOException e)
		{
			throw new Exception("Unable to read page " + page + ": " + e.getMessage(), e);
		}
	}
}
