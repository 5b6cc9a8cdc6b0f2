/*
 * Collects ECG-type packets into batches of 5000 and, for each full batch, starts a new thread
 * that analyses it with AnalysisUtil.analysis and sends the heart rate through DeliverResults.
 * Other packet types are dropped, and the error and connection callbacks do nothing. A fresh list
 * replaces the full one before the next packet arrives, so the background thread is the only user
 * of the batch it analyses.
 */
package eu.fenterex.mtracepc.api.v2.consumers;

import android.os.RemoteException;
import android.util.Log;

import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;

import eu.fenterex.mtracepc.api.DeliverResults;
import eu.fenterex.mtracepc.api.v2.AnalysisUtil;
import eu.fenterex.mtracepc.data_model.EcgPack;

import java.util.LinkedList;
import java.util.List;

public class HeartRateCalculator implements ResultConsumer{

    private final DeliverResults deliverResults;

    // ten seconds when sample rate is 500 packets per second
    public static final int AMOUNT_OF_10_SEC = 5000;
    List<EcgPack> examination = new LinkedList<>();

    public HeartRateCalculator(DeliverResults deliverResults){
        this.deliverResults =deliverResults;
    }

    @Override
    public void consume(EcgPack sample) {
        if (!sample.isEcgType()){
            return;
        }

        examination.add(sample);

        // Equality is enough because the list is replaced as soon as it reaches 5000, so every
        // 5000th ECG packet starts one analysis.
        if (examination.size() == AMOUNT_OF_10_SEC){
            // The full list goes to the thread and a new list is assigned below, so later consume
            // calls never touch the list being analysed; the thread clears it when done.
            List<EcgPack> batch = examination;
            new Thread() {
                @Override
                public void run() {
                    GlobalMeasurment measurment = AnalysisUtil.analysis(batch);
                    try {
                        // A delivery failure is only logged, and the batch is still cleared.
                        deliverResults.heartBeatRate(measurment.getHr());
                    } catch (RemoteException e) {
                        Log.i("HeartRateCalculator", "can't publish HR", e);
                    }
                    batch.clear();
                }
            }.start();

            examination = new LinkedList<>();
        }
    }

    @Override
    public void consumeError(Exception e, String status) {

    }

    @Override
    public void connectionIsLIve() {

    }
}
