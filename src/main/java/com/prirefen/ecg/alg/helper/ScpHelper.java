/*
 * Static entry point that wraps raw rhythm bytes and an ScpFormat in an ScpEcgResult, returned as
 * an EcgResult.
 */
package com.prirefen.ecg.alg.helper;

import com.prirefen.ecg.connector.EcgResult;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.io.IOException;

import org.slf4j.Logger;
import unnamed.LoggerHolder;
import unnamed.ScpEcgResult;

public final class ScpHelper {

	private static final Logger log = LoggerHolder.getLogger(ScpHelper.class);

	/**
	 * Utility class
	 */
	private ScpHelper()
	{
	}

	/**
	 * Builds a new ScpEcgResult on each call and keeps nothing between calls.
	 */
	public static EcgResult getLeadDataList(final byte[] rhythmDataList, final ScpFormat format) throws IOException, ScpReaderException
	{
		return new ScpEcgResult(rhythmDataList, format);
	}
}
