package au.dorderix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{	
	private static File tmpDir;
	
	/**
	 * Sets the temporary directory used by createTempFile()
	 * 
	 * @param tmpDir
	 */
	public static void setTempDirectory(File tmpDir)
	{
		FileUtil.tmpDir = tmpDir;
	}
	
	
	/**
	 * Create the file required, creating any parent directories as necessary.
	 * 
	 * If force is set an existing file is deleted first.
	 * 
	 * @param file The File to create
	 * @param force Whether to delete an existing file first
	 */
	public static boolean createFile( File file, boolean force )
	{
		// With force set, a failed delete is not checked; createNewFile then returns false for a
		// file that still exists.
		if (force)
		{
			delete(file);
		}
		File parent = file.getParentFile();
		if (parent != null)
		{
			if (!FileUtil.createDirectory(parent))
			{
				return false;
			}
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
		}
		
		return false;
	}
	
	
	
	/**
	 * Create a directory attempting to recursively create any parent directories as necessary 
	 * 
	 * @param file
	 */
	public static boolean createDirectory( File file )
	{
		if ( file.exists() )
		{
			return true;
		}
		
		return file.mkdirs();
	}

	
	
	/**
	 * Delete the file or all files within the given directory and the directory itself
	 * 
	 * @param file
	 * @return Boolean indicating whether the file and all it's children files have been successfully deleted
	 */
	public static boolean delete( File file )
	{
		// File doesn't exist?
		if ( !file.exists() ) 
		{
			return true;
		}		
		
		// If file is directory clear and then delete
		if ( file.isDirectory() )
		{
			// Directories must be emptied first because File.delete fails on a non-empty
			// directory.
			if ( !clearDirectory(file) )
			{
				return false;
			}			
		}		

		// If clearing succeeded but this delete fails, the children are already gone.
		return file.delete();
	}	
	
	
	
	
	/**
	 * Clear the given directory
	 * 
	 * @param directory
	 * @return The successfulness of the clearing
	 */
	public static boolean clearDirectory( File directory ) 
	{		
		if ( !directory.isDirectory() )
		{
			return false;
		}
		
		// Get file listing
		File[] files = directory.listFiles();		
		// listFiles returns null on an I/O error, which counts as a failed clear.
		if ( files == null )
		{
			return false;
		}				
		
		// Delete each file or directory
		boolean success = true;
		// Deletion carries on after a failure so as many entries as possible are removed.
		for ( File f : files ) 
		{
			if ( !delete(f) )
			{
				success = false;
			}
		}
		
		return success;
	}

	
	
	/**
	 * Copy one file to another
	 * 
	 * @param source
	 * @param destination
	 * @return Boolean indicating whether the file was copied successfully
	 */
	public static boolean copyFile( File source, File destination )
	{
		if ( !source.exists() || !source.isFile() )
		{
			return false;
		}

		try
		{
			destination.createNewFile();
		}
		catch (IOException e)
		{
			return false;
		}
		
		if ( !destination.isFile() )
		{
			return false;
		}		
			
		boolean copied = true;
		BufferedInputStream i = null; 
		BufferedOutputStream o = null; 
		try 
		{
			// Reads are done in 100 KB chunks (100 * 1024 = 102400 bytes).
			final int SIZE = 100 * 1024;
			byte[] buffer = new byte[SIZE];
			i = new BufferedInputStream( new FileInputStream(source) );			
			o = new BufferedOutputStream( new FileOutputStream(destination) );			
			int read;
			while ( (read=i.read(buffer)) != -1 )
			{
				o.write(buffer, 0, read);
			}
		}
		catch (Exception e)
		{
			copied = false;
		}
				
		// Closing the output stream flushes the buffered writer, so a copy is only complete once
		// this block has run; a failure while closing fails the copy.
		try
		{
			if ( i != null )
			{
				i.close();
			}
			if ( o != null )
			{
				o.close();
			}
		}
		catch (Exception e)
		{
			copied = false;
		}
		
		// A failed copy would otherwise leave a partial destination file behind.
		if ( !copied )
		{
			destination.delete();
		}
		return copied;
	}
	

	/**
	 * Create a temporary file.
	 * 
	 * You must first specify a temporary directory using the setTempDirectory() function.
	 * 
	 * @return The new file, or null if it could not be created
	 */
	public static File createTempFile()
	{
		// Returns null until setTempDirectory has been called with a non-null directory.
		if ( tmpDir == null )
		{
			return null;
		}		
		File tempFile = null;
		try
		{
			// The name gets the "imagine_" prefix and, with a null suffix, ".tmp".
			tempFile = File.createTempFile("imagine_", null, tmpDir );
		}
		catch (IOException e)
		{
			e.printStackTrace();
			tempFile = null;
		}
		return tempFile;
	}



	/**
	 * Remove the extension from the name specified provided it matches one of the extensions listed.
	 * 
	 * The extensions should be listed without the period character.
	 * 
	 * @param name The filename to remove the extension from
	 * @param extensions List of valid extensions to remove
	 * @return The filename without it's extension or null if no change was made
	 */
	public static String removeExtension( String name, String[] extensions )
	{
		if ( name == null )
		{
			return null;
		}
		int lastPeriod = name.lastIndexOf(".");
		// A name with no period, or ending in one such as "photo.", has no extension and makes no
		// change.
		if ( lastPeriod==-1 || lastPeriod==name.length()-1 )
		{
			return null;
		}
		String ext = name.substring(lastPeriod+1);
		// A null extension list accepts any extension, so "a.b.jpg" always gives "a.b".
		if ( extensions != null )
		{
			boolean validExtension = false;
			for ( String e : extensions )
			{
				if ( e.equalsIgnoreCase( ext ) )
				{
					validExtension = true;
					break;
				}
			}
			if ( !validExtension )
			{
				return null;
			}	
		}
		return name.substring(0, lastPeriod);	
	}



	/**
	 * Testing the incoming string extension to see if it matches the common list of extensions listed
	 */
	public static boolean isExtensionValid( String name, String[] extensions )
	{
		if ( name == null )
		{
			return false;
		}
		int lastPeriod = name.lastIndexOf(".");
		if ( lastPeriod==-1 || lastPeriod==name.length()-1 )
		{
			return false;
		}
		String ext = name.substring(lastPeriod+1);	
		boolean validExtension = false;
		// Unlike removeExtension, a null extension list is not allowed here.
		for ( String e : extensions )
		{
			if ( e.equalsIgnoreCase( ext ) )
			{
				validExtension = true;
				break;
			}
		}
		if ( !validExtension )
		{
			return false;
		}
		return true;
	}

	
}
