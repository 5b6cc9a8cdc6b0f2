/*
 * Turns connected ECG leads into per-lead beat lists, a shared representative beat window and
 * global interval and axis measurements. The constructor runs analyze, which sends each lead
 * through processLead, either one after another or on a thread pool. It then puts leadResults and
 * a parallel list of detection results into lead order, so both can be read by the same index.
 * Beats are built, morphologies classified, ectopic and optionally noisy regions collected and a
 * representative computed per lead, and getRepresentatives is filled before the leads are
 * released. getGlobalMeasurment and getFilteredSignals read the stored results later, while
 * filterLeads and addPoint need no instance.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.EcgPointTypeEnum;
import com.prirefen.common.alg.ecg.api.enums.FilterType;
import com.prirefen.common.alg.ecg.api.enums.MorphologyType;
import com.prirefen.common.alg.ecg.api.model.EcgPoint;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.FilteredSignal;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.common.alg.ecg.api.model.StSegment;
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.connector.EcgResult;
import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the whole per-lead analysis in the constructor; afterwards leadResults holds one entry per
 * input lead, in the order of leads, and an entry is null where that lead failed.
 */
public class EcgAnalysis implements Serializable {

	public static final org.slf4j.Logger LOG = LoggerHolder.getLogger(EcgAnalysis.class);

	/**
	 * Written by analyze and read by every public getter. After analyze, position i is meant to
	 * hold the result for leads.get(i), and getFilteredSignals relies on that pairing. The list is
	 * public and final but mutable, so callers see the same list the analysis wrote.
	 */
	public final List<LeadResultImpl> leadResults = new ArrayList<>();

	/**
	 * The list returned by getListLeadData, kept as is. Its order is the order that leadResults
	 * and the detection list are rearranged into.
	 */
	public final List<EcgLead> leads;

	/**
	 * Null until getRepresentatives first runs. That call always replaces it with a list, possibly
	 * empty, and later calls return the same list without recomputing.
	 */
	private List<EvolutionRepresentative> representatives;

	/**
	 * One classification per beat position, set in analyze. findEctopicIndices reads it by index
	 * and returns nothing while it is null.
	 */
	private List<MorphologyType> morphologies;

	/**
	 * Stays 0 unless the configuration has an interval. It is added to the begin and end of every
	 * representative.
	 */
	public int startOffset = 0;

	public EcgAnalysis(EcgResult connectedResult, Configuration configuration) {
		// All lead processing happens inside the constructor, so building an instance takes as
		// long as the full analysis.
		leads = connectedResult.getListLeadData();
		connectedResult.getPatientSex();
		connectedResult.getPacemakerSpikes();
		// With no configuration given, noise removal and noisy-region skipping are both turned
		// off, which differs from the defaults a bare new Configuration would carry.
		if (configuration == null) {
			configuration = new Configuration();
			configuration.setRemoveNoisedPoints(false);
			configuration.setSkipNoisedRegions(false);
		}
		// The configuration passed on here is never null, because of the replacement just above.
		analyze(configuration);
	}

	/**
	 * The steps below depend on their order: per-lead processing and reordering, wave alignment,
	 * beat building, morphology classification, lead preparation, optional noise removal, region
	 * and ectopic collection, one representative per lead, the cached representative window, and
	 * finally release.
	 */
	private void analyze(Configuration configuration) {
		if (configuration == null) {
			configuration = new Configuration();
		}
		// Sample indices reported later in representatives are shifted by this offset, so that
		// they refer to the full recording rather than the cut interval.
		if (configuration.getHasInterval()) {
			this.startOffset = configuration.getStartInterval();
		}
		// Detection output per lead, kept parallel to this.leadResults. A null entry marks a lead
		// with no analysis.
		final List<LeadData2> leadResults2;
		final Runtime rt = Runtime.getRuntime();
		// Threads are used only when there is more than one processor and the configuration asks
		// for them; otherwise the leads are processed one after another.
		if (rt.availableProcessors() > 1 && configuration.getUseThreads()) {
			leadResults2 = analyzeInParallel(configuration);
		} else {

			leadResults2 = new ArrayList<LeadData2>();
			for (int i = 0; i < leads.size(); i++) {
				LeadAnalysisResult result = processLead(configuration, leads.get(i));
				// A failed lead still takes a null slot in both lists, so that index i keeps
				// pointing at the same lead in leadResults, leadResults2 and leads.
				if (result != null) {
					leadResults2.add(result.measurement);
					this.leadResults.add(result.leadData);
				} else {
					leadResults2.add(null);
					this.leadResults.add((LeadResultImpl) null);
				}

			}
			// restore the original lead order
			for (int i = 0; i < leads.size(); i++) {
				LeadId l = leads.get(i).getLead();
				final LeadData2 rest = (LeadData2) ByteUtil.findByLead(leadResults2, l);
				final LeadResultImpl signal_ = (LeadResultImpl) ByteUtil.findByLead(this.leadResults, l);
				this.leadResults.remove(signal_);
				this.leadResults.add(i, signal_);
				leadResults2.remove(rest);
				leadResults2.add(i, rest);
			}
		}
		try {
			// Receives both lists only after they have been put in lead order.
			WaveAligner.alignWaves(leadResults, leadResults2);
			// Overwritten for each non-null lead in the loop below, so the representative step
			// later uses the ratio of the last non-null lead. It stays 1 if every lead is null.
			// For example, a 1000 Hz last lead leaves 2.0.
			double mScaleCoefficient = 1;
			final List<LeadData2> leadAnalysis;
			leadAnalysis = leadResults2;

			// leadAnalysis and leadResults are read by the same index here, which relies on the
			// reordering above having aligned the two lists.
			for (int i = 0; i < this.leadResults.size(); i++) {
				final LeadData2 leadAnalysis2 = leadAnalysis.get(i);

				final LeadResultImpl leadResult = leadResults.get(i);
				if (leadResult == null) {
					continue;
				}
				// Beats are built from the filtered signal. The raw signal is used here only to
				// size the noise array of a lead without analysis.
				final double[] signal = leadResults.get(i).signal;
				final double[] filtered = leadResults.get(i).signalStraight;
				final double mFrequency = leadResults.get(i).frequency;
				// sampling rate relative to a 500 Hz base
				mScaleCoefficient = mFrequency / 500.0;
				if (leadAnalysis2 != null) {
					final List<EvolutionResult> beats = buildBeats(filtered, leadAnalysis2, mFrequency);
					leadResult.evolutionResults = beats;
				} else {
					// A lead without analysis gets an empty beat list and an all-zero noise array
					// of the signal length, so the later steps see a valid but empty lead.
					leadResult.evolutionResults = new ArrayList<>();
					leadResult.noise = new double[signal.length];
				}
			}
			// Morphologies have to be set before findEctopicIndices runs, because with no
			// morphologies that method returns an empty list.
			this.morphologies = ByteUtil.classifyMorphologies(copyLeadResults());
			// The result of classifyMorphologies is stored, while prepareLeads works only through
			// the shared lead objects in its copy.
			ByteUtil.prepareLeads(copyLeadResults());

			if (configuration.getRemoveNoisedPoints()) {
				// Unlike the neighbouring helpers, this receives leadResults itself rather than a
				// copy.
				ByteUtil.removeNoisedPoints(leadResults);
			}

			// addAll below needs this list to accept additions, including the list returned by
			// collectSkippedRegions.
			final List<Integer> regionRange;
			if (configuration.getSkipNoisedRegions()) {

				regionRange = ByteUtil.collectSkippedRegions(copyLeadResults());
			} else {
				regionRange = new ArrayList<>();
			}

			copyLeadResults();
			// Ectopic indices are added to the region list, so the representative computation
			// leaves them out together with any skipped noisy regions.
			regionRange.addAll(findEctopicIndices());

			// Every non-null lead gets the same shared regionRange and the scale coefficient of
			// the last non-null lead. leadAnalysis2 can be null here for a lead whose detection
			// gave nothing.
			for (int i = 0; i < this.leadResults.size(); i++) {

				final LeadResultImpl leadResult = this.leadResults.get(i);
				if (leadResult == null) {
					continue;
				}
				final LeadData2 leadAnalysis2 = leadAnalysis.get(i);

				configuration.getSkipNoisedRegions();
				leadResult.representative = ByteUtil.computeRepresentative(leadResult.signal, leadResult.noise, leadAnalysis2,
						regionRange, leadResult.frequency, mScaleCoefficient);
			}
			// Called here so that representatives is filled while the lead data is still present,
			// before releaseLeads in the finally block. Any exception inside the try is swallowed,
			// which can leave representatives null.
			getRepresentatives();
		} catch (Exception ignored) {
		} finally {
			// Runs whether the steps above finished or threw.
			ByteUtil.releaseLeads(leadResults);
		}
	}

	/**
	 * Copies samples from first to last inclusive into an array as long as the whole lead, so
	 * indices stay absolute and the samples outside the range are left at 0.
	 */
	private static IntervalData extractInterval(List<Measurement> pulsed, Configuration measure, boolean shift, double frequency) {

		final IntervalData intervalData = new IntervalData();
		// Without an interval, first stays 0 and last becomes the final index, so the whole list
		// is copied.
		int first = 0;
		int last;

		if (measure.getHasInterval()) {
			int offset = 0;
			if (shift) {
				// The margin is scale × 1000 samples, rounded. With a scale coefficient of 1 (500
				// Hz), the interval grows by 1000 samples, or 2 s, on each side.
				offset = (int) (frequency * 1000.0 + .5);
			}
			// Start and end from the configuration are treated as inclusive sample indices. For
			// example, start 300 with a 1000-sample margin gives -700, which is clamped to 0
			// below.
			first = measure.getStartInterval() - offset;
			last = measure.getEndInterval() + offset;
			if (first < 0) {
				first = 0;
			}
			// last is clamped to the final index, so the copy loop never reads past the end of the
			// list.
			if (last >= pulsed.size()) {
				last = pulsed.size();
				--last;
			}
		} else {
			last = pulsed.size();
			--last;
		}
		// samples keeps the full list length, so with 5000 samples and an interval of 1000 to 2000
		// only positions 1000 to 2000 are non-zero. If start lies past last, the loop copies
		// nothing and every sample stays 0.
		intervalData.startIndex = first;
		final double[] signal = new double[pulsed.size()];
		for (int i = first; i <= last; i++) {
			signal[i] = pulsed.get(i).value;
		}
		intervalData.samples = signal;
		return intervalData;
	}

	/**
	 * Returns a shallow copy typed as LeadAnalysis. The helpers then work on their own list while
	 * sharing the same lead objects.
	 */
	private List<LeadAnalysis> copyLeadResults() {
		final List<LeadAnalysis> leadResults2 = new ArrayList<>();

		leadResults2.addAll(this.leadResults);

		return leadResults2;
	}

	/**
	 * Reads leadResults.get(i) by the same index as leads. A null entry or a shorter leadResults
	 * list throws inside the try, and that lead is skipped.
	 */
	public final List<FilteredSignal> getFilteredSignals() {
		final List<FilteredSignal> singals = new ArrayList<>();
		double frequency = 0;
		FilteredSignal signal;
		for (int i = 0; i < leads.size(); i++) {
			// The frequency comes from the input lead, not from the stored result.
			frequency = leads.get(i).getFrequency();
			// A lead whose filtering throws is left out, so the returned list can be shorter than
			// leads and its indices need not match them.
			try {
				leads.get(i).getLead();
				signal = new FilteredSignalImpl();
				((FilteredSignalImpl) signal).leadId = leads.get(i).getLead();
				((FilteredSignalImpl) signal).filteredSignal = ByteUtil
						.normalize(ByteUtil.smoothSignal(this.leadResults.get(i).signalStraight, frequency));
				singals.add(signal);
			} catch (final Exception ignored) {
				leads.get(i).getLead();
			}
		}
		return singals;
	}

	/**
	 * Computed once and then cached. The chosen beat comes from lead II when that lead has a valid
	 * interval; otherwise it comes from the valid, non-ectopic lead with the lowest representative
	 * score.
	 */
	public final List<EvolutionRepresentative> getRepresentatives() {
		// Once the cache is set, later calls skip all the work, including the empty-list case.
		if (this.representatives == null) {
			copyLeadResults();
			EvolutionResult evolution;
			// iEvolution is the position of the best candidate so far. It starts at 0, and each
			// later lead is compared against that candidate's stored representative score.
			int iEvolution = 0;
			evolution = null;

			final List<Integer> ectopicBeats = findEctopicIndices();
			outer: for (int index = 0; index < this.leadResults.size(); index++) {

				final LeadAnalysis analyze = this.leadResults.get(index);

				if (analyze == null) {
					// While the candidate index points at a null or interval-less lead, it is
					// moved forward so that it always refers to a usable lead.
					if (iEvolution == index) {
						iEvolution++;
					}
					continue outer;
				}
				final Interval interval = analyze.getInterval();
				if (interval != null) {
					// Lead II with a valid interval ends the search at once, using the beat at the
					// position given by the interval's kind.
					if (LeadId.II.equals(analyze.getLeadId()) && interval.isValid()) {
						evolution = analyze.getEvolutionResults().get(interval.getKind());
						break outer;
					}
					// A lead replaces the candidate only with a strictly lower score, so ties keep
					// the earlier lead. The ectopic check compares lead positions against the
					// indices returned by findEctopicIndices.
					if (interval.isValid() && interval.getScore() < this.leadResults.get(iEvolution).representative.getScore()
							&& !(ectopicBeats.contains(index))) {
						iEvolution = index;
					}
				} else {
					if (iEvolution == index) {
						iEvolution++;
					}
				}
			}
			// Without a lead II hit, the candidate's beat is taken at its representative's kind,
			// but only if that position exists in its beat list. iEvolution equal to the list size
			// means every lead was null or had no interval.
			if (evolution == null && iEvolution < this.leadResults.size()
					&& this.leadResults.get(iEvolution).evolutionResults.size() > this.leadResults.get(iEvolution).representative.getKind()) {
				evolution = this.leadResults.get(iEvolution).evolutionResults.get(this.leadResults.get(iEvolution).representative.getKind());
			}
			final List<EvolutionRepresentativeImpl> evolutions2 = new ArrayList<>();
			// Set before the evolution check, so when no beat is chosen the cache holds an empty
			// list and is not computed again.
			this.representatives = new ArrayList<>();
			if (evolution != null) {
				double frequency;
				// The ±0.1 s window uses the frequency of the first stored lead.
				frequency = this.leadResults.get(0).frequency;
				// The window is ±0.1 s around the chosen beat's center. For example, at 500 Hz
				// that is ±50 samples. Note that left is the upper bound and right is the lower
				// bound.
				final int limit = (int) Math.round(0.1 * frequency);
				final int beatCenter = beatCenter(evolution);
				final int left = beatCenter + limit;
				final int right = beatCenter - limit;
				// The shared window starts at the earliest onset (P onset if present, else QRS
				// onset) and ends at the latest offset (T offset if present, else QRS offset)
				// among the matched beats.
				int maxBegin_ = evolution.getQrsOn();
				int maxEnd = 0;
				int maxRecordingSize = 0;
				for (final LeadResultImpl lead : this.leadResults) {
					if (lead == null) {
						continue;
					}
					// Both values are overwritten for every lead, so after the loop they hold the
					// last non-null lead's frequency and signal length.
					frequency = lead.frequency;
					maxRecordingSize = lead.signal.length;
					boolean added = false;
					final EvolutionRepresentativeImpl representative = new EvolutionRepresentativeImpl();
					representative.leadId = lead.leadId;

					// take the beat of this lead that lies near the chosen beat's center
					for (final EvolutionResult beat : lead.evolutionResults) {
						final int center = beatCenter(beat);
						// Both bounds are strict. With a center of 1000 at 500 Hz, only beats
						// centered between 951 and 1049 match, and the first such beat in list
						// order is taken.
						if (center > right && center < left) {
							int begin;
							int end;
							begin = beat.getQrsOn();
							if (beat.getpOn() != -1) {
								begin = beat.getpOn();
							}
							if (maxBegin_ > begin) {
								maxBegin_ = begin;
							}
							end = beat.getQrsOff();
							if (beat.gettOff() != -1) {
								end = beat.gettOff();
							}
							if (maxEnd < end) {
								maxEnd = end;
							}
							representative.evolutionResult = beat;
							evolutions2.add(representative);
							// The matched beat is also stored on the lead itself.
							lead.evolutionRepresentative = beat;
							added = true;
							break;
						}
					}
					// A lead with no beat near the center still gets a representative, with no
					// beat set, so that the output has one entry per lead.
					if (!added) {
						evolutions2.add(representative);
					}
				}
				// The common window is padded by 0.04 s on each side, rounded. For example, at 500
				// Hz that is 20 samples. It is then clamped to the recording length of the last
				// lead.
				final int intro = (int) (frequency * 0.04 + .5);
				int begin = maxBegin_ - intro;
				int end = maxEnd + intro;
				// Example: maxBegin_ 10 minus 20 samples of padding gives -10, which becomes 0. An
				// end past the last sample is set to length minus 1.
				if (begin < 0) {
					begin = 0;
				}
				if (end >= maxRecordingSize) {
					end = maxRecordingSize - 1;
				}
				for (final EvolutionRepresentativeImpl evolution2 : evolutions2) {
					// All representatives share one begin and end. With an interval starting at
					// 5000 and begin 120, every begin becomes 5120.
					evolution2.begin = this.startOffset + begin;
					evolution2.end = this.startOffset + end;
					this.representatives.add(evolution2);
				}
			}
		}
		return this.representatives;
	}

	/**
	 * Every global value is the maximum over the leads. Durations are in milliseconds, computed as
	 * samples × 1000 / frequency.
	 */
	public final GlobalMeasurment getGlobalMeasurment() {
		final GlobalMeasurementImpl global = new GlobalMeasurementImpl();

		for (final LeadResultImpl leadResult : this.leadResults) {
			final LeadAnalysis analyze = leadResult;
			if (analyze == null) {
				continue;
			}
			// The interval measurements below use the lead's single evolution result, while heart
			// rate uses the whole beat list.
			final EvolutionResult evolution = analyze.getEvolutionResult();
			if (analyze.getEvolutionResults() != null) {
				final List<EvolutionResult> beats = analyze.getEvolutionResults();
				analyze.getSignal();
				final double frequency = analyze.getFrequency();
				final int hr;
				if (beats.size() < 2) {
					hr = 0;
				} else {
					// The mean spacing is an integer division. For example, 3 beats with onsets
					// 100 and 905 give 805 / 2 = 402, and at 500 Hz 30000 / 402 = 74.6 truncates
					// to 74.
					final int first = beats.get(0).getQrsOn();
					// Heart rate is 60 × frequency divided by the mean QRS-onset spacing. For
					// example, 500 Hz with beats 400 samples apart gives 75. If all onsets
					// coincide, the integer division by zero throws.
					final int span = ((int) ((60 * frequency) / ((beats.get(beats.size() - 1).getQrsOn() - first) / (beats.size() - 1))));
					// Onsets that decrease from first to last give a negative value, which becomes
					// 0.
					hr = span < 0 ? 0 : span;

				}
				// Each global field keeps the largest value seen across the leads.
				if (global.getHr() < hr) {
					global.hr = hr;
				}
				if (evolution != null) {
					final double mFrequency1 = analyze.getFrequency();
					final int pDuration;
					if (evolution.getP() == -1) {
						pDuration = 0;
					} else {
						// Example: pOn 200 and pOff 250 at 500 Hz give 50 × 1000 / 500 = 100 ms.
						pDuration = (int) Math.round((evolution.getpOff() - evolution.getpOn()) * 1000 / mFrequency1);
					}
					if (global.getP() < pDuration) {
						global.pDuration = pDuration;
					}
					final double mFrequency2 = analyze.getFrequency();
					final int pr;
					if (evolution.getP() == -1) {
						pr = 0;
					} else {
						// Example: pOn 200 and QRS onset 280 at 500 Hz give 160 ms.
						pr = (int) Math.round((evolution.getQrsOn() - evolution.getpOn()) * 1000 / mFrequency2);
					}
					if (global.getPr() < pr) {
						global.pr = pr;
					}
					final double mFrequency = analyze.getFrequency();
					// Example: a 40-sample QRS at 500 Hz gives 80 ms.
					final int qrs = (int) Math.round((evolution.getQrsOff() - evolution.getQrsOn()) * 1000 / mFrequency);
					if (global.getQrs() < qrs) {
						global.qrs = qrs;
					}
					final int qt = ByteUtil.computeQt(evolution, analyze.getFrequency());
					if (global.getQt() < qt) {
						global.qt = qt;
					}
					final double qtc;
					// QTc needs more than one beat and a T offset. Example: QT 400 ms with hr 75
					// gives 400 / sqrt(0.8) ≈ 447.2, and with hr 60 it stays 400.
					if (analyze.getEvolutionResults().size() > 1) {
						final double mFrequency3 = analyze.getFrequency();
						final EvolutionResult evolutionResult = analyze.getEvolutionResult();
						if (evolutionResult == null || evolutionResult.gettOff() == -1) {
							qtc = 0;
						} else {

							// QTc divides QT by sqrt(60 / hr), the RR interval in seconds. When hr
							// is 0, this gives an infinite divisor and a qtc of 0.
							qtc = ByteUtil.computeQt(evolutionResult, mFrequency3) / Math.sqrt((60. / hr));
						}
					} else {
						qtc = 0;
					}
					if (global.getQtc() < qtc) {
						global.qtc = qtc;
					}
				}
			}

		}

		// Only this QRS block is inside a try, so a failure here leaves qrsAngle unassigned, and
		// the P and T angles are still computed.
		try {
			final List<LeadAnalysis> leadResults2 = copyLeadResults();
			final LeadAnalysis leadOne = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.I);
			final LeadAnalysis leadSecond = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.II);
			final LeadAnalysis leadThird = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.III);
			double angle = 0;
			final EvolutionResult evolutionR1 = leadOne != null ? leadOne.getEvolutionResult() : null;
			final EvolutionResult evolutionR2 = leadSecond != null ? leadSecond.getEvolutionResult() : null;
			final EvolutionResult evolutionR3 = leadThird != null ? leadThird.getEvolutionResult() : null;
			if (evolutionR1 != null && evolutionR2 != null) {
				final double angleOne = ByteUtil.computeQrsAxis(evolutionR1, leadOne.getSignal());
				final double angleSecond = ByteUtil.computeQrsAxis(evolutionR2, leadSecond.getSignal());
				angle = ByteUtil.averageAxes(angleOne, angleSecond);
			} else if (evolutionR2 != null && evolutionR3 != null) {

				final double angleSecond = ByteUtil.computeQrsAxis(evolutionR2, leadSecond.getSignal());
				final double angleThird = ByteUtil.computeQrsAxis(evolutionR3, leadThird.getSignal());
				angle = ByteUtil.oppositeAxes(angleSecond, angleThird);
			} else if (evolutionR1 != null && evolutionR3 != null) {
				final double angleOne = ByteUtil.computeQrsAxis(evolutionR1, leadOne.getSignal());
				final double angleThird = ByteUtil.computeQrsAxis(evolutionR3, leadThird.getSignal());
				angle = ByteUtil.combineAxes(angleOne, angleThird);
			} else if (evolutionR2 != null) {
				final double angleSecond = ByteUtil.computeQrsAxis(evolutionR2, leadSecond.getSignal());
				angle = ByteUtil.averageAxes(0, angleSecond);
			} else if (evolutionR1 != null) {
				final double angleOne = ByteUtil.computeQrsAxis(evolutionR1, leadOne.getSignal());
				angle = ByteUtil.combineAxes(angleOne, 0);
			} else if (evolutionR3 != null) {
				final double angleThird = ByteUtil.computeQrsAxis(evolutionR3, leadThird.getSignal());
				angle = ByteUtil.combineAxes(0, angleThird);
			}
			global.qrsAngle = angle;
		} catch (final Exception ignored) {
		}
		// The P and T blocks are not inside a try, so an exception from findByLead or an axis
		// helper reaches the caller.
		final List<LeadAnalysis> leadResults2 = copyLeadResults();
		{
			final LeadAnalysis leadOne = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.I);
			final LeadAnalysis leadSecond = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.II);
			final LeadAnalysis leadThird = (LeadAnalysis) ByteUtil.findByLead(leadResults2, LeadId.III);
			double angle = 0;

			final EvolutionResult evolutionR1 = leadOne != null ? leadOne.getEvolutionResult() : null;
			boolean evolutionR1HasP = evolutionR1 != null && evolutionR1.getP() != -1;
			final EvolutionResult evolutionR2 = leadSecond != null ? leadSecond.getEvolutionResult() : null;
			boolean evolutionR2HasP = evolutionR2 != null && evolutionR2.getP() != -1;
			final EvolutionResult evolutionR3 = leadThird != null ? leadThird.getEvolutionResult() : null;
			boolean evolutionR3HasP = evolutionR3 != null && evolutionR3.getP() != -1;

			// The same lead preference applies to the P axis, but a lead counts only when its beat
			// has a detected P wave.
			if (evolutionR1HasP && evolutionR2HasP) {
				final double angleOne = ByteUtil.computePAxis(leadOne.getSignal(), evolutionR1);
				final double angleSecond = ByteUtil.computePAxis(leadSecond.getSignal(), evolutionR2);
				angle = ByteUtil.averageAxes(angleOne, angleSecond);
			} else if (evolutionR2HasP && evolutionR3HasP) {

				final double angleSecond = ByteUtil.computePAxis(leadSecond.getSignal(), evolutionR2);
				final double angleThird = ByteUtil.computePAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.oppositeAxes(angleSecond, angleThird);
			} else if (evolutionR1HasP && evolutionR3HasP) {
				final double angleOne = ByteUtil.computePAxis(leadOne.getSignal(), evolutionR1);
				final double angleThird = ByteUtil.computePAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.combineAxes(angleOne, angleThird);
			} else if (evolutionR2HasP) {
				final double angleSecond = ByteUtil.computePAxis(leadSecond.getSignal(), evolutionR2);
				angle = ByteUtil.averageAxes(0, angleSecond);
			} else if (evolutionR1HasP) {
				final double angleOne = ByteUtil.computePAxis(leadOne.getSignal(), evolutionR1);
				angle = ByteUtil.combineAxes(angleOne, 0);
			} else if (evolutionR3HasP) {
				final double angleThird = ByteUtil.computePAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.combineAxes(0, angleThird);
			}
			global.pAngle = angle;
		}
		{
			final List<LeadAnalysis> leadResults22 = copyLeadResults();
			final LeadAnalysis leadOne = (LeadAnalysis) ByteUtil.findByLead(leadResults22, LeadId.I);
			final LeadAnalysis leadSecond = (LeadAnalysis) ByteUtil.findByLead(leadResults22, LeadId.II);
			final LeadAnalysis leadThird = (LeadAnalysis) ByteUtil.findByLead(leadResults22, LeadId.III);
			double angle = 0;
			final EvolutionResult evolutionR1 = leadOne != null ? leadOne.getEvolutionResult() : null;
			boolean evolutionR1HasT = evolutionR1 != null && evolutionR1.getT() != -1;
			final EvolutionResult evolutionR2 = leadSecond != null ? leadSecond.getEvolutionResult() : null;
			boolean evolutioN2HasT = evolutionR2 != null && evolutionR2.getT() != -1;
			final EvolutionResult evolutionR3 = leadThird != null ? leadThird.getEvolutionResult() : null;
			boolean evolutioN3HasT = evolutionR3 != null && evolutionR3.getT() != -1;
			// The same lead preference applies to the T axis, but a lead counts only when its beat
			// has a detected T wave.
			if (evolutionR1HasT && evolutioN2HasT) {
				final double angleOne = ByteUtil.computeTAxis(leadOne.getSignal(), evolutionR1);
				final double angleSecond = ByteUtil.computeTAxis(leadSecond.getSignal(), evolutionR2);
				angle = ByteUtil.averageAxes(angleOne, angleSecond);
			} else if (evolutioN2HasT && evolutioN3HasT) {

				final double angleSecond = ByteUtil.computeTAxis(leadSecond.getSignal(), evolutionR2);
				final double angleThird = ByteUtil.computeTAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.oppositeAxes(angleSecond, angleThird);
			} else if (evolutionR1HasT && evolutioN3HasT) {
				final double angleOne = ByteUtil.computeTAxis(leadOne.getSignal(), evolutionR1);
				final double angleThird = ByteUtil.computeTAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.combineAxes(angleOne, angleThird);
			} else if (evolutioN2HasT) {
				final double angleSecond = ByteUtil.computeTAxis(leadSecond.getSignal(), evolutionR2);
				angle = ByteUtil.averageAxes(0, angleSecond);
			} else if (evolutionR1HasT) {
				final double angleOne = ByteUtil.computeTAxis(leadOne.getSignal(), evolutionR1);
				angle = ByteUtil.combineAxes(angleOne, 0);
			} else if (evolutioN3HasT) {
				final double angleThird = ByteUtil.computeTAxis(leadThird.getSignal(), evolutionR3);
				angle = ByteUtil.combineAxes(0, angleThird);
			}
			global.tAngle = angle;
		}

		return global;
	}

	/**
	 * Filters raw leads on their own, without analysis. Leads whose filtering throws are left out
	 * of the result.
	 */
	public static List<FilteredSignal> filterLeads(List<EcgLead> leads, FilterType filteringMode) {
		// Unlike getFilteredSignals, this copies the raw sample values, filters them with the
		// given FilterType, and takes the scale coefficient as frequency / 500.
		final List<FilteredSignal> singals = new ArrayList<>();
		for (int i = 0; i < leads.size(); i++) {
			final double frequency = leads.get(i).getFrequency();
			final double[] signal = new double[leads.get(i).getEcgDatas().size()];
			for (int j = 0; j < leads.get(i).getEcgDatas().size(); j++) {
				signal[j] = leads.get(i).getEcgDatas().get(j).value;
			}
			FilteredSignal filteredSignal;
			try {
				leads.get(i).getLead();
				filteredSignal = new FilteredSignalImpl();
				((FilteredSignalImpl) filteredSignal).leadId = leads.get(i).getLead();
				final double scaleCoeff = frequency / 500.0;
				((FilteredSignalImpl) filteredSignal).filteredSignal = ByteUtil
						.normalize(ByteUtil.filterWithType(signal, frequency, scaleCoeff, filteringMode));
				singals.add(filteredSignal);
			} catch (final Exception ignored) {
				leads.get(i).getLead();
			}
		}
		return singals;
	}

	/**
	 * Returns positions in morphologies whose type is a ventricular ectopic beat.
	 */
	private List<Integer> findEctopicIndices() {
		final List<Integer> ectopic = new ArrayList<>();
		if (this.morphologies != null) {
			for (int idx = 0; idx < this.morphologies.size(); idx++) {

				if (MorphologyType.VENTRICULAR_ECTOPIC_BEAT.equals(this.morphologies.get(idx))) {
					ectopic.add(idx);
				}
			}
			// nearly all beats ectopic: treat none as ectopic
			if (ectopic.size() >= this.morphologies.size() - 2) {
				ectopic.clear();
			}
		}
		return ectopic;
	}

	/**
	 * Beat arrays are indexed together by i, so beats, waveforms and secondaryBeats must have the
	 * same length. Beats without both QRS onset and offset are dropped.
	 */
	private static List<EvolutionResult> buildBeats(double[] signal, LeadData2 lead, double frequency) {
		final List<EvolutionResultImpl> pElement = new ArrayList<>();

		final BeatMarkers[] beats = lead.getBeats();
		final ExtendedBeat[] waveforms = ByteUtil.buildExtendedBeats(signal,
				MovingWindowFilter.movingAverage(signal, (int) Math.round(5.0 * frequency / 500.0)),
				lead.getWaveforms());
		final BeatMarkers[] secondaryBeats = lead.getSecondaryBeats();
		EvolutionResultImpl evolutionResult;

		// The loop count comes from waveforms. P points are read from beats and T points from
		// secondaryBeats at the same i.
		for (int i = 0; i < waveforms.length; i++) {
			evolutionResult = new EvolutionResultImpl();
			evolutionResult.pOn = beats[i].getOnset();
			evolutionResult.pPeak = beats[i].getPeak();
			evolutionResult.pOff = beats[i].getOffset();
			evolutionResult.qrsOn = waveforms[i].getQrsOn();
			evolutionResult.qPeak = waveforms[i].getQ();
			evolutionResult.rPeak = waveforms[i].getR();
			evolutionResult.sPeak = waveforms[i].getS();
			evolutionResult.qrsOff = waveforms[i].getQrsOff();
			evolutionResult.tOn = secondaryBeats[i].getOnset();
			evolutionResult.tPeak = secondaryBeats[i].getPeak();
			evolutionResult.tOff = secondaryBeats[i].getOffset();
			evolutionResult.rPrim = waveforms[i].getPOnset();
			evolutionResult.sPrim = waveforms[i].getPOffset();
			evolutionResult.rBis = waveforms[i].getTOnset();
			evolutionResult.sBis = waveforms[i].getTOffset();
			// P and T amplitudes use their own onset and offset as bounds, while every QRS-related
			// amplitude uses the QRS onset and offset.
			evolutionResult.pAmp = integrate(signal, evolutionResult.getpOn(), evolutionResult.getpOff(), evolutionResult.getP());
			evolutionResult.qAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getQ());
			evolutionResult.rAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getR());
			evolutionResult.sAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getS());
			evolutionResult.tAmp = integrate(signal, evolutionResult.gettOn(), evolutionResult.gettOff(), evolutionResult.getT());
			evolutionResult.rPrimAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getrPrim());
			evolutionResult.sPrimAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getsPrim());
			evolutionResult.rBisAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getrBis());
			evolutionResult.sBisAmp = integrate(signal, evolutionResult.getQrsOn(), evolutionResult.getQrsOff(), evolutionResult.getsBis());
			// Every beat is marked normal here, whatever classification comes later.
			evolutionResult.morphologyType = MorphologyType.NORMAL_BEAT;
			// An ST segment is computed only when there is an earlier kept beat and an R peak.
			if (i != 0 && signal != null && evolutionResult.getR() != -1 && pElement.size() > 0) {
				beatCenter(evolutionResult);
				beatCenter(pElement.get(pElement.size() - 1));
				evolutionResult.stSegment = StSegmentFinder.findStSegment(signal, evolutionResult, frequency);
			}
			if (evolutionResult.getQrsOn() != -1 && evolutionResult.getQrsOff() != -1) {
				pElement.add(evolutionResult);
			}
		}

		// the first beat has no predecessor, so its ST segment is computed afterwards
		if (pElement.size() > 1) {
			evolutionResult = pElement.get(0);
			if (evolutionResult.getStSegment() == null && evolutionResult.getR() != -1) {
				beatCenter(evolutionResult);
				beatCenter(pElement.get(1));
				final StSegment st = StSegmentFinder.findStSegment(signal, evolutionResult, frequency);
				evolutionResult.stSegment = st;
			}
		}
		return new ArrayList<EvolutionResult>(pElement);
	}

	/**
	 * The center is R if present, else S, else the middle of the QRS. For example, onset 100 and
	 * offset 140 give 120.
	 */
	private static int beatCenter(EvolutionResult ev) {
		int centrum;
		if (ev.getR() != -1) {
			centrum = ev.getR();
		} else {
			centrum = ev.getS();
		}
		if (centrum == -1) {
			// With QRS onset and offset both -1, this gives abs(-1 + 0) = 1.
			centrum = Math.abs(ev.getQrsOn() + (int) Math.round((ev.getQrsOff() - ev.getQrsOn()) / (double) 2));
		}
		return centrum;
	}

	private static double integrate(double[] signal, int begin, int end, int peak) {
		final double ampl;
		// -1 marks a missing point, and any missing bound or peak gives an amplitude of 0.
		if (begin == -1 || end == -1 || peak == -1) {
			ampl = 0;
		} else {
			ampl = ByteUtil.integrateSegment(signal, begin, end, peak);
		}
		return ampl;
	}

	/**
	 * idx must be a valid index into the lead signal. The stored sample number is shifted by add,
	 * while the amplitude is read at the unshifted idx.
	 */
	public static void addPoint(int idx, int add, LeadAnalysis lead, EcgPointTypeEnum type, List<EcgPoint> points) {
		// Example: idx 120 with add 5000 stores sample number 5120, with the amplitude read from
		// signal[120].
		if (idx == -1) {
			return;
		}
		final EcgPointImpl point = new EcgPointImpl();
		point.leadId = lead.getLeadId();
		point.amplitude = lead.getSignal()[idx];
		point.type = type;
		point.sampleNr = idx + add;
		points.add(point);
	}

	private static LeadAnalysisResult processLead(Configuration configuration, EcgLead lead) {
		final LeadResultImpl result = new LeadResultImpl();

		LeadData2 leadAnalysis = null;
		final double frequency = lead.getFrequency();

		// Example: 250 Hz gives 0.5 and 1000 Hz gives 2.0.
		final double scaleCoeff = frequency / 500.0;

		// The raw samples are taken without the margin. They feed noise estimation and become the
		// stored signal.
		final double[] original = extractInterval(lead.getEcgDatas(), configuration, false, scaleCoeff).samples;
		try {
			lead.getLead();

			double[] cuttedSignal;
			if (configuration.getHasInterval()) {
				// The interval is widened on both sides before filtering and detection, so that
				// beats at the edges are found. Only beats whose P and T fall strictly inside the
				// requested interval are kept.
				final IntervalData intervalData = extractInterval(lead.getEcgDatas(), configuration, true, scaleCoeff);
				// The widened samples keep the full lead length with zeros outside the copied
				// range, so detected sample positions stay absolute.
				cuttedSignal = EcgFilter.filterEcg(intervalData.samples, frequency, scaleCoeff);

				final LeadData2 estimatedLead = ByteUtil.analyzeSignal(cuttedSignal, frequency);

				// cut_offset and start both hold the interval start. Example: for an interval of
				// 1000 to 3000, a beat whose P lies at 1000 is not kept, because both bounds are
				// strict.
				final int cut_offset = configuration.getStartInterval();
				final int start2 = configuration.getEndInterval();
				final int start = configuration.getStartInterval();
				final LeadData2 leadData = new LeadData2();
				// keep only the beats that lie entirely inside the requested interval
				final List<Integer> indeces = new ArrayList<>();
				for (int i = 0; i < estimatedLead.getWaveforms().length; i++) {
					if (estimatedLead.getWaveforms()[i].getP() > cut_offset && estimatedLead.getWaveforms()[i].getP() < start2
							&& estimatedLead.getWaveforms()[i].getT() > cut_offset && estimatedLead.getWaveforms()[i].getT() < start2) {
						indeces.add(i);
					}
				}
				final int[] ids = new int[indeces.size()];
				for (int j = 0; j < indeces.size(); j++) {
					ids[j] = indeces.get(j);
				}
				// All three arrays are selected with the same ids, so position i still describes
				// one beat in each.
				leadData.beats = ByteUtil.selectElements(estimatedLead.getBeats(), ids, BeatMarkers.class);
				leadData.waveforms = ByteUtil.selectElements(estimatedLead.getWaveforms(), ids, ExtendedBeatFiducials.class);
				leadData.secondaryBeats = ByteUtil.selectElements(estimatedLead.getSecondaryBeats(), ids, BeatMarkers.class);
				// A first P wave starting before the interval, or a last T wave ending after it,
				// is reset so that no partial wave is reported. If no beat was kept, these array
				// accesses throw and the lead becomes null.
				if (leadData.beats[0].getOnset() < cut_offset) {
					leadData.beats[0].reset();
				}
				if (leadData.secondaryBeats[leadData.secondaryBeats.length - 1].getOffset() > start2) {
					leadData.secondaryBeats[leadData.secondaryBeats.length - 1].reset();
				}
				// The filtered beats are passed on together with the interval start.
				leadAnalysis = ByteUtil.buildFromIntervals(leadData, start);
			} else {
				cuttedSignal = EcgFilter.filterEcg(original, frequency, scaleCoeff);
				leadAnalysis = ByteUtil.analyzeSignal(cuttedSignal, frequency);
			}
			if (leadAnalysis != null) {
				leadAnalysis.leadId = lead.getLead();
			}
			result.leadId = lead.getLead();
			result.signalStraight = cuttedSignal;
			// Noise is estimated from the raw samples, and quality from the filtered signal.
			final Noise dataNoised = ByteUtil.estimateNoise(original, scaleCoeff, frequency);
			result.noise = dataNoised.noise;
			result.signalQualities = ByteUtil.computeSignalQualities(cuttedSignal, frequency, scaleCoeff);
			result.frequency = frequency;
			result.signal = original;
			final LeadAnalysisResult leadResult = new LeadAnalysisResult();
			leadResult.measurement = leadAnalysis;
			leadResult.leadData = result;
			return leadResult;
		} catch (final Exception ignored) {
			lead.getLead();
		}
		return null;
	}

	private List<LeadData2> analyzeInParallel(final Configuration configuration) {

		// The pool has one thread per processor, and each lead becomes one task.
		final ExecutorService thread = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

		// Shared by all tasks. Writes to it happen only under the lock on leadResults.
		final List<LeadData2> leadResults2 = new ArrayList<LeadData2>();

		try {

			for (final EcgLead lead : this.leads) {
				// The Future from submit is discarded, so an exception thrown inside a task stays
				// in that Future and is not rethrown here.
				thread.submit(new Runnable() {
					@Override
					public final void run() {
						final LeadAnalysisResult result = processLead(configuration, lead);
						// Both lists are updated under one lock, so a measurement and its lead
						// data are always added together.
						synchronized (EcgAnalysis.this.leadResults) {
							// This throws if processLead returned null. The failed lead then has
							// no entry, and the reordering below falls back to whatever findByLead
							// returns for a missing lead.
							leadResults2.add(result.measurement);
							EcgAnalysis.this.leadResults.add(result.leadData);
						}
					}
				});
			}
		} finally {
			// shutdown lets tasks already submitted finish while accepting no new ones. Running it
			// in finally also covers a failure during submission.
			thread.shutdown();
		}
		try {
			// The wait is effectively unbounded. An interrupt ends the wait early, and the leads
			// still running are then left out of the result.
			thread.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (final InterruptedException ignored) {
		}
		// threads finish in any order; restore the original lead order
		for (int i = 0; i < this.leads.size(); i++) {
			final LeadId lead = this.leads.get(i).getLead();
			// If findByLead returns null for a lead with no entry, remove(null) finds nothing in a
			// list without nulls and add(i, null) inserts one. The list then grows a null slot at
			// i for that lead.
			final LeadData2 rest = (LeadData2) ByteUtil.findByLead(leadResults2, lead);
			final LeadResultImpl leadResult = (LeadResultImpl) ByteUtil.findByLead(this.leadResults, lead);
			this.leadResults.remove(leadResult);
			this.leadResults.add(i, leadResult);
			leadResults2.remove(rest);
			leadResults2.add(i, rest);
		}
		return leadResults2;
	}
}
