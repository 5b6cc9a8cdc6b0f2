/*
 * Moves application settings between SharedPreferences and static fields of several activities.
 * Two loaders read the same core keys with different fallback values. readStandardMTraceConfig
 * also reads autosave and the portable printer values, which loadMCCMissionDefaults leaves
 * untouched. saveCurrentSettings writes every field back under the same keys and types. Values
 * from either loader therefore survive a later save, and stored values win over the fallbacks on
 * the next load.
 */
package eu.fenterex.mtracepc.tools;

import static eu.fenterex.mtracepc.MTracePCActivity.JPG_channelsperpage;
import static eu.fenterex.mtracepc.MTracePCActivity.JPG_orientation;
import static eu.fenterex.mtracepc.MTracePCActivity.JPG_sendamplitude;
import static eu.fenterex.mtracepc.MTracePCActivity.JPG_sendtimescale;
import static eu.fenterex.mtracepc.MTracePCActivity.PDF_brightness;
import static eu.fenterex.mtracepc.MTracePCActivity.PDF_channelsperpage;
import static eu.fenterex.mtracepc.MTracePCActivity.PDF_orientation;
import static eu.fenterex.mtracepc.MTracePCActivity.PDF_sendamplitude;
import static eu.fenterex.mtracepc.MTracePCActivity.PDF_sendtimescale;
import static eu.fenterex.mtracepc.MTracePCActivity.additional_lead;
import static eu.fenterex.mtracepc.MTracePCActivity.autosave;
import static eu.fenterex.mtracepc.MTracePCActivity.btDeviceAdress;
import static eu.fenterex.mtracepc.MTracePCActivity.btDeviceName;
import static eu.fenterex.mtracepc.MTracePCActivity.connectionMode;
import static eu.fenterex.mtracepc.MTracePCActivity.format;
import static eu.fenterex.mtracepc.MTracePCActivity.operator;
import static eu.fenterex.mtracepc.MTracePCActivity.sortasc;
import static eu.fenterex.mtracepc.MTracePCActivity.sortbyoption;
import static eu.fenterex.mtracepc.NewExaminationActivity.ile_ch;
import static eu.fenterex.mtracepc.NewExaminationActivity.isoline_user;
import static eu.fenterex.mtracepc.NewExaminationActivity.ktore_ch;
import static eu.fenterex.mtracepc.NewExaminationActivity.lowpass_user;
import static eu.fenterex.mtracepc.NewExaminationActivity.mnoznik_am;
import static eu.fenterex.mtracepc.NewExaminationActivity.mnoznik_ts;
import static eu.fenterex.mtracepc.NewExaminationActivity.powerline_user;
import static eu.fenterex.mtracepc.PortablePrinterActivity.copies_save;
import static eu.fenterex.mtracepc.PortablePrinterActivity.sec_save;
import static eu.fenterex.mtracepc.ViewExaminationActivity.show_ch;
import static eu.fenterex.mtracepc.ViewExaminationActivity.show_ktore;
import static eu.fenterex.mtracepc.ViewExaminationActivity.show_mnoznik_am;
import static eu.fenterex.mtracepc.ViewExaminationActivity.show_mnoznik_ts;

import android.content.SharedPreferences;

import eu.fenterex.mtracepc.MTracePCActivity;

public class ConfigManager {
    /**
     * The key is shared by the standard loader and the saver, so both use the same name.
     */
    public static final String AUTOSAVE = "autosave";

    /**
     * Profile with smaller layouts: 3 recording channels, 6 shown channels and amplitude factors
     * of 1. Its filter fallbacks are isoline 0, lowpass 2 and powerline 0. It does not read
     * autosave or the printer keys, so those fields keep their current values.
     */
    public static void loadMCCMissionDefaults(SharedPreferences settings) {
        // getString falls back to null when the key is absent, so an unpaired device stays null.
        btDeviceAdress = settings.getString("devAdr", null);
        btDeviceName = settings.getString("devName", null);
        format = settings.getInt("sendFormat", 0);      //0-format PDF, 1-format JPG
        JPG_orientation = settings.getInt("JPG_sendOrien", 0);
        JPG_sendamplitude = settings.getInt("JPG_sendAmp", 2);     //mm/mV
        JPG_sendtimescale = settings.getInt("JPG_sendTsc", 2);     //sec/1cm, wszystko w 1 cm x 1cm !!
        JPG_channelsperpage = settings.getInt("JPG_sendChperpage", 3); //wysylane 1/2/3/4/5/6/12
        PDF_orientation = settings.getInt("PDF_sendOrien", 0);
        PDF_sendamplitude = settings.getInt("PDF_sendAmp", 2);     //mm/mV
        PDF_sendtimescale = settings.getInt("PDF_sendTsc", 2);     //sec/1cm, wszystko w 1 cm x 1cm !!
        PDF_channelsperpage = settings.getInt("PDF_sendChperpage", 3); //wysylane 1/2/3/4/5/6/12
        PDF_brightness = settings.getInt("PDF_brightness", 80);
        operator = settings.getString("operator", "");
        sortbyoption = settings.getInt("sortbyoption", 0);  //0 - date, 1-name  2-pesel 3-operator 4-physician
        sortasc = settings.getInt("sortasc", 0);  //0 -> ascending, 1 -> descending
        additional_lead = settings.getInt("additional_lead", 0);  //0 -> none, 1 V1, 2, avF
        // DataSourceFactory opens USB only for the exact value "USB". With the "BT" fallback, a
        // fresh install uses Bluetooth.
        connectionMode = settings.getString("connectionMode", "BT");

        //dla formatek domyslnie
        ile_ch = settings.getInt("ileCh", 3); //3, 6 lub 12
        ktore_ch = settings.getInt("ktoreCh", 0); //1,2 lub 3
        // These three indexes select the device filter commands in UsbEcgDataSource.start, with
        // offsets 0, 3 and 6.
        isoline_user = settings.getInt("isolineCheck", 0);
        lowpass_user = settings.getInt("lowpassCheck", 2);
        powerline_user = settings.getInt("powerlineCheck", 0);
        mnoznik_ts = settings.getFloat("mnoznikTS", (float) 0.2);
        mnoznik_am = settings.getFloat("mnoznikAM", 1);

        show_ch = settings.getInt("showCh", 6); //3, 6 lub 12
        show_ktore = settings.getInt("showKtore", 0); //1,2 lub 3
        show_mnoznik_ts = settings.getFloat("showMnoznikTS", (float) 0.02);
        show_mnoznik_am = settings.getFloat("showMnoznikAM", 1);
    }

    /**
     * Standard profile: fallbacks are format 2, PDF time scale 3, 12 channels both recorded and
     * shown, and amplitude factors 0.5. The filter fallbacks are isoline 2, lowpass 1 and
     * powerline 1, and additional_lead is 2. Fallbacks apply only to keys that are absent. A key
     * stored under another type makes the getter throw ClassCastException, so the put methods in
     * saveCurrentSettings must keep these types.
     */
    public static void readStandardMTraceConfig(SharedPreferences settings) {
        btDeviceAdress = settings.getString("devAdr", null);
        btDeviceName = settings.getString("devName", null);
        format = settings.getInt("sendFormat", 2);      //0-format PDF, 1-format JPG
        JPG_orientation = settings.getInt("JPG_sendOrien", 0);
        JPG_sendamplitude = settings.getInt("JPG_sendAmp", 2);     //mm/mV
        JPG_sendtimescale = settings.getInt("JPG_sendTsc", 2);     //sec/1cm, wszystko w 1 cm x 1cm !!
        JPG_channelsperpage = settings.getInt("JPG_sendChperpage", 3); //wysylane 1/2/3/4/5/6/12
        PDF_orientation = settings.getInt("PDF_sendOrien", 0);
        PDF_sendamplitude = settings.getInt("PDF_sendAmp", 2);     //mm/mV
        PDF_sendtimescale = settings.getInt("PDF_sendTsc", 3);     //sec/1cm, wszystko w 1 cm x 1cm !!
        PDF_channelsperpage = settings.getInt("PDF_sendChperpage", 3); //wysylane 1/2/3/4/5/6/12
        PDF_brightness = settings.getInt("PDF_brightness", 80);
        operator = settings.getString("operator", "");
        sortbyoption = settings.getInt("sortbyoption", 0);  //0 - date, 1-name  2-pesel 3-operator 4-physician
        sortasc = settings.getInt("sortasc", 0);  //0 -> ascending, 1 -> descending
        additional_lead = settings.getInt("additional_lead", 2);  //0 -> none, 1 -> V1, 2 -> aVF
        // autosave defaults to true when it was never saved.
        autosave = settings.getBoolean(AUTOSAVE, true);
        connectionMode = settings.getString("connectionMode", "BT");

        //dla formatek domyslnie
        ile_ch = settings.getInt("ileCh", 12); //3, 6 lub 12
        ktore_ch = settings.getInt("ktoreCh", 0); //1,2 lub 3
        isoline_user = settings.getInt("isolineCheck", 2);
        lowpass_user = settings.getInt("lowpassCheck", 1);
        powerline_user = settings.getInt("powerlineCheck", 1);
        mnoznik_ts = settings.getFloat("mnoznikTS", (float) 0.2);
        mnoznik_am = settings.getFloat("mnoznikAM", (float) 0.5);

        show_ch = settings.getInt("showCh", 12); //3, 6 lub 12
        show_ktore = settings.getInt("showKtore", 0); //1,2 lub 3
        show_mnoznik_ts = settings.getFloat("showMnoznikTS", (float) 0.02);
        show_mnoznik_am = settings.getFloat("showMnoznikAM", (float) 0.5);

        //*****portable printer save*******************************************
        sec_save = settings.getString("portablePrinterSec", "4");
        copies_save = settings.getString("portablePrinterCopies", "2");
    }

    /**
     * Writes all fields in one editor transaction. commit() writes synchronously, and its boolean
     * result is not checked.
     */
    public static void saveCurrentSettings(SharedPreferences settings) {
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Device address and name are written only when set, so a null field keeps the previously
        // stored pairing.
        if (btDeviceAdress != null) {
            settingsEditor.putString("devAdr", btDeviceAdress);
        }
        if (btDeviceName != null) {
            settingsEditor.putString("devName", btDeviceName);
        }
        // format is read through MTracePCActivity here but through the static import elsewhere.
        // Both refer to the same field.
        settingsEditor.putInt("sendFormat", MTracePCActivity.format);
        settingsEditor.putInt("JPG_sendOrien", JPG_orientation);
        settingsEditor.putInt("JPG_sendAmp", JPG_sendamplitude);
        settingsEditor.putInt("JPG_sendTsc", JPG_sendtimescale);
        settingsEditor.putInt("JPG_sendChperpage", JPG_channelsperpage);
        settingsEditor.putInt("PDF_sendOrien", PDF_orientation);
        settingsEditor.putInt("PDF_sendAmp", PDF_sendamplitude);
        settingsEditor.putInt("PDF_sendTsc", PDF_sendtimescale);
        settingsEditor.putInt("PDF_sendChperpage", PDF_channelsperpage);
        settingsEditor.putBoolean(AUTOSAVE, autosave);
        settingsEditor.putInt("ileCh", ile_ch);
        settingsEditor.putInt("ktoreCh", ktore_ch);
        settingsEditor.putInt("isolineCheck", isoline_user);
        settingsEditor.putInt("lowpassCheck", lowpass_user);
        settingsEditor.putInt("powerlineCheck", powerline_user);
        settingsEditor.putFloat("mnoznikTS", mnoznik_ts);
        settingsEditor.putFloat("mnoznikAM", mnoznik_am);

        settingsEditor.putInt("showCh", show_ch);
        settingsEditor.putInt("showKtore", show_ktore);
        settingsEditor.putFloat("showMnoznikTS", show_mnoznik_ts);
        settingsEditor.putFloat("showMnoznikAM", show_mnoznik_am);

        settingsEditor.putInt("PDF_brightness", PDF_brightness);

        settingsEditor.putString("operator", operator);
        settingsEditor.putString("connectionMode", connectionMode);

        settingsEditor.putInt("sortbyoption", sortbyoption);
        settingsEditor.putInt("sortasc", sortasc);
        settingsEditor.putInt("additional_lead", additional_lead);

        // The printer fields are written even after loadMCCMissionDefaults, which leaves them at
        // whatever they held before.
        settingsEditor.putString("portablePrinterSec", sec_save);
        settingsEditor.putString("portablePrinterCopies", copies_save);
        settingsEditor.commit();
    }
}
