package com.prirefen.common.alg.ecg.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Algorithm result interface.
 */
public interface EcgAlgorithmResult extends Serializable {


	/**
	 * Get complete list of filtered signals
	 *
	 * @return list of filtered signals
	 */
	List<FilteredSignal> getFilteredSignals();

	/**
	* Get list of type filtered signals.
	*
	* @return list of type filtered signals
	 */
	List<FilteredSignal> getTypeFilteredSignals();

	/**
	 * Get global measurments
	 */
	GlobalMeasurment getGlobalMeasurment();

	/**
	 * Get list of isoelectric lines
	 */
	List<IzoelectricStepLine> getIzoelectricStepLines();

	/**
	 * Get list of ECG points
	 */
	List<EcgPoint> getEcgPoints();

	/**
	 * Get list of SignalQualityResult
	 */
	List<SignalQualityResult> getSignalQualityResults();

	/**
	 * Get list of EvolutionRepresentative
	 */
	List<EvolutionRepresentative> getEvolutionRepresentatives();

	/**
	 * Get list of StSegmentResult
	 */
	List<StSegmentResult> getStSegmentResults();


}
