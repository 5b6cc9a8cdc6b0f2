/*
 * Collects the string keys used for intent extras and settings, so that senders and receivers
 * spell them the same way. The nested classes group the keys for examination and settings
 * constants apart from the patient and file fields.
 */
package eu.fenterex.mtracepc;

public class IntentApi {
    public static class Const{
        public static final String EXAMINATION="examination";
        public static final String SETTINGS="settings";
    }
    public static class Settings{
        public static final String AUTO_CLOSE="auto_close";
    }
    public static final String sex="sex";
    public static final String ID = "ID";
    public static final String weight = "weight";
    public static final String height = "height";
    public static final String age = "age";
    public static final String name = "name";
    public static final String surname = "surname";
    public static final String birth = "birth";
    public static final String insuranceNumber = "insuranceNumber";
    public static final String operator = "operator";
    public static final String filetype = "filetype";
    public static final String filepath = "filepath";
    /**
     * ExaminationsListActivity uses this key to send the examination file name, built from the
     * patient and examination ids, to ViewExaminationActivity.
     */
    public static final String filename = "filename";
    public static final String mode = "mode";
    public static final String selectDevice="selectDevice";



}
