/*
 * Runs ECG analysis on an encoded recording and gathers everything it found into one result
 * object. start builds an EcgAnalyzer from the raw bytes, format and configuration, falling back
 * to a default configuration with noise handling and isoline calculation turned off. It then
 * collects per-lead detected points, filtered signals, optional isoelectric step lines,
 * representatives, ST segments, quality results, type-filtered signals and a global measurement.
 * When the configuration has an interval, the three private shift helpers add its start interval
 * to the stored indices. getFilteredSignals skips analysis and only filters the decoded leads.
 */
package com.prirefen.ecg.alg.main;

import com.prirefen.alg.ecg.exceptions.FilterException;
import com.prirefen.common.alg.ecg.api.enums.EcgPointTypeEnum;
import com.prirefen.common.alg.ecg.api.enums.FilterType;
import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.EcgPoint;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.FilteredSignal;
import com.prirefen.common.alg.ecg.api.model.SignalQuality;
import com.prirefen.common.alg.ecg.api.model.SignalQualityResult;
import com.prirefen.common.alg.ecg.api.model.StSegmentResult;
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.alg.helper.ScpHelper;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlgorithmResultImpl;
import unnamed.EvolutionRepresentativeImpl;
import unnamed.EvolutionResultImpl;
import unnamed.SignalQualityImpl;
import unnamed.SignalQualityResultImpl;
import unnamed.StSegmentImpl;
import unnamed.StSegmentResultImpl;
import unnamed.EcgAnalyzer;
import unnamed.EcgAnalysis;
import unnamed.LeadAnalysis;

public class EcgAlgConnector {
  /**
   * Only static entry points are offered, and the private constructor keeps the class from being
   * instantiated.
   */
  private EcgAlgConnector() {
  }

  /**
   * Decoding and filtering exceptions propagate unchanged. A null configuration is replaced only
   * in this local variable, so the caller's reference stays null.
   */
  public static EcgAlgorithmResult start(byte[] array, ScpFormat format, Configuration configuration) throws IOException, ScpReaderException, FilterException {
    // The default keeps noisy points and regions and skips isoline work. The later getHasInterval
    // and getFilterType checks then read whatever the Configuration constructor leaves set.
    if (configuration == null) {
      configuration = new Configuration();
      configuration.setRemoveNoisedPoints(false);
      configuration.setSkipNoisedRegions(false);
      configuration.setCalculateIzoline(false);
    }

    AlgorithmResultImpl algorithmResult = new AlgorithmResultImpl();
    EcgAnalyzer ecgAnalyzer = new EcgAnalyzer(array, format, configuration);

    // Points, filtered signals, leads and the global measurement are all read from this one
    // analysis object, which the analyzer holds once it is constructed.
    EcgAnalysis analysis = ecgAnalyzer.analysis;

    List<EcgPoint> ecgPoints = new ArrayList<>();
    for (LeadAnalysis leadAnalysis : analysis.leadResults) {
      // A null lead, or a lead without evolution results, contributes no points and is not
      // otherwise reported.
      if (leadAnalysis == null || leadAnalysis.getEvolutionResults() == null)
        continue;
      // Fifteen point types are offered per evolution, in the order P, QRS, T, then the extra R
      // and S peaks; the output list keeps that order for each lead.
      for (EvolutionResult result : leadAnalysis.getEvolutionResults()) {
        EcgAnalysis.addPoint(result.getpOn(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.ON_P, ecgPoints);
        EcgAnalysis.addPoint(result.getP(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.P, ecgPoints);
        EcgAnalysis.addPoint(result.getpOff(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.OFF_P, ecgPoints);
        EcgAnalysis.addPoint(result.getQrsOn(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.ON_QRS, ecgPoints);
        EcgAnalysis.addPoint(result.getQ(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.Q, ecgPoints);
        EcgAnalysis.addPoint(result.getR(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.R, ecgPoints);
        EcgAnalysis.addPoint(result.getS(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.S, ecgPoints);
        EcgAnalysis.addPoint(result.getQrsOff(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.OFF_QRS, ecgPoints);
        EcgAnalysis.addPoint(result.gettOn(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.ON_T, ecgPoints);
        EcgAnalysis.addPoint(result.getT(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.T, ecgPoints);
        EcgAnalysis.addPoint(result.gettOff(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.OFF_T, ecgPoints);
        EcgAnalysis.addPoint(result.getrPrim(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.R_PRIM, ecgPoints);
        EcgAnalysis.addPoint(result.getsPrim(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.S_PRIM, ecgPoints);
        EcgAnalysis.addPoint(result.getrBis(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.R_BIS, ecgPoints);
        EcgAnalysis.addPoint(result.getsBis(), analysis.startOffset, leadAnalysis, EcgPointTypeEnum.S_BIS, ecgPoints);
      }
    }

    algorithmResult.ecgPoints = ecgPoints;
    algorithmResult.filteredSignals = ecgAnalyzer.analysis.getFilteredSignals();
    // Without isoline calculation the field gets an empty list rather than null, so the result
    // never carries null here.
    if (configuration.getCalculateIzoline()) {
      algorithmResult.izoelectricStepLines = ecgAnalyzer.getIzoelectricStepLines();
    } else {
      algorithmResult.izoelectricStepLines = new ArrayList<>();
    }

    // With an interval set, the begin/end and start/end indices are moved by the start interval.
    // For example, a representative spanning 120 to 480 with a start interval of 5000 becomes 5120
    // to 5480. Otherwise the analyzer's lists are passed on as they are.
    if (configuration.getHasInterval()) {
      algorithmResult.evolutionRepresentatives = shiftRepresentatives(ecgAnalyzer.getEvolutionRepresentatives(), configuration.getStartInterval());
      algorithmResult.stSegmentResults = shiftStSegments(ecgAnalyzer.getStSegmentResults(), configuration.getStartInterval());
      algorithmResult.signalQualityResults = shiftSignalQualities(ecgAnalyzer.getSignalQualityResults(), configuration.getStartInterval());
    } else {
      algorithmResult.evolutionRepresentatives = ecgAnalyzer.getEvolutionRepresentatives();
      algorithmResult.stSegmentResults = ecgAnalyzer.getStSegmentResults();
      algorithmResult.signalQualityResults = ecgAnalyzer.getSignalQualityResults();
    }

    // A filter type selects an extra filtering of the analysis leads. Without one the field is an
    // empty list, not null.
    if (configuration != null && configuration.getFilterType() != null) {
      FilterType filterType = configuration.getFilterType();
      algorithmResult.typeFilteredSignals = EcgAnalysis.filterLeads(ecgAnalyzer.analysis.leads, filterType);
    } else {
      algorithmResult.typeFilteredSignals = new ArrayList<>();
    }
    algorithmResult.globalMeasurment = ecgAnalyzer.analysis.getGlobalMeasurment();
    return algorithmResult;
  }

  /**
   * Filters the leads straight from the decoded SCP data without building an analyzer, so no
   * FilterException is declared here.
   */
  public static List<FilteredSignal> getFilteredSignals(byte[] array, ScpFormat format, FilterType filterType) throws IOException, ScpReaderException {
    return EcgAnalysis.filterLeads(ScpHelper.getLeadDataList(array, format).getListLeadData(), filterType);
  }

  /**
   * Builds a new representative for each entry and writes the shifted begin and end only on that
   * new object. The lead id is copied unchanged, and the evolution result is rebuilt from the
   * original and the interval. A null input list throws NullPointerException, as in the other
   * shift helpers.
   */
  private static List<EvolutionRepresentative> shiftRepresentatives(List<EvolutionRepresentative> evolutionRepresentatives, int startInteval) {
    List<EvolutionRepresentative> resultList = new ArrayList<>();
    for (EvolutionRepresentative from : evolutionRepresentatives) {
      EvolutionRepresentativeImpl to = new EvolutionRepresentativeImpl();
      to.leadId = from.getLeadId();
      to.begin = from.getBegin() + startInteval;
      to.end = from.getEnd() + startInteval;
      to.evolutionResult = new EvolutionResultImpl(from.getEvolutionResult(), startInteval);
      resultList.add(to);
    }
    return resultList;
  }

  private static List<StSegmentResult> shiftStSegments(List<StSegmentResult> stSegmentResults, int startInteval) {
    List<StSegmentResult> resultList = new ArrayList<>();
    for (StSegmentResult from : stSegmentResults) {
      StSegmentResultImpl to = new StSegmentResultImpl();
      to.leadId = from.getLeadId();
      // Unlike representatives, the segment itself is not copied. Its start and end are
      // overwritten on the object returned by getStSegment, which must be a StSegmentImpl or the
      // cast throws ClassCastException.
      StSegmentImpl st = (StSegmentImpl) from.getStSegment();
      st.start = st.getStart() + startInteval;
      st.end = st.getEnd() + startInteval;
      to.stSegment = st;
      resultList.add(to);
    }
    return resultList;
  }

  private static List<SignalQualityResult> shiftSignalQualities(List<SignalQualityResult> signalQualityResults, int startInteval) {
    List<SignalQualityResult> resultList = new ArrayList<>();
    for (SignalQualityResult from : signalQualityResults) {
      SignalQualityResultImpl to = new SignalQualityResultImpl();
      to.leadId = from.getLeadId();
      List<SignalQuality> signalQualities = new ArrayList<>();
      for (SignalQuality signalQuality : from.getSignalQualities()) {
        // Each quality is shifted in place and reused, so only the list and the wrapper are new.
        // Entries that are not SignalQualityImpl fail the cast.
        SignalQualityImpl qualityImpl = (SignalQualityImpl) signalQuality;
        qualityImpl.startIndex = qualityImpl.getStartIndex() + startInteval;
        qualityImpl.endIndex = qualityImpl.getEndIndex() + startInteval;
        signalQualities.add(qualityImpl);
      }
      to.signalQualities = signalQualities;
      resultList.add(to);
    }
    return resultList;
  }
}
