/*
 * Passes the path in args[0] to FileUtil as a File; any failure becomes an EXCEPTION event instead
 * of escaping to the runtime.
 */
package au.dorderix.mobile.ane.functions;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.util.FileUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

/**
 * Sets the folder that FileUtil.createTempFile() writes to, e.g. for encrypted uploads.
 */
public class SetTempDirectoryFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// A missing or null first argument throws here and lands in the catch below.
			FileUtil.setTempDirectory(new File(args[0].getAsString()));
		} catch (Exception e) {
			((DorderixContext) context).dispatchException(e, "dorderix.SetTempDirectory");
		}
		return null;
	}
}
