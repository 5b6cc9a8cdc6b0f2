/*
 * Public mutable integer fields: a begin-end range, a lead id, and QRS, P and T onset/offset
 * pairs.
 */
package eu.fenterex.mtracepc.data_model;

public class AnalysisResult {
    public int begin;
    public int end;

    public int leadID;

    public int QRSon;
    public int QRSoff;

    public int Pon;
    public int Poff;

    public int Ton;
    public int Toff;
}
