/*
 * Pages through a five-page user manual with back and next buttons, with a version line shown once
 * at the top. pagenum holds the current page. Both buttons keep it within 1 to maxpage and then
 * call updatePage. updatePage picks that page's title and body strings and writes a header with
 * the page count, followed by the title.
 */
package eu.fenterex.mtracepc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UserManualActivity extends LoggingEventsActivity {

    private TextView  version;
    private TextView manualinfotext;
    private TextView manualpagetext;

    private Button userback;
    private Button usernext;

    private int pagenum = 1;
    /**
     * Must equal the number of cases in updatePage; a larger value would show empty text for pages
     * without a case.
     */
    private int maxpage = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usermanuallayout);

        version = (TextView) findViewById(R.id.versiontext);
        manualinfotext = (TextView) findViewById(R.id.manualnumtext);
        manualpagetext = (TextView) findViewById(R.id.manualpagetext);

        version.setText(getString(R.string.abouttext)+" 3.18");

        userback = (Button) findViewById(R.id.userback);
        usernext = (Button) findViewById(R.id.usernext);

        userback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // decrease
                if(pagenum>1){
                    // On page 1 the number stays at 1, but the page is still redrawn.
                    pagenum--;
                }
                updatePage();
            }
        });

        usernext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // increase
                if(pagenum<maxpage){
                    pagenum++;
                }
                updatePage();
            }
        });

        // Draws page 1 before any button is pressed.
        updatePage();
    }

    private void updatePage(){


        String pagetext = "";
        String pagetitle = "";
        // A pagenum outside 1 to 5 leaves both strings empty.
        switch(pagenum){
            case 1:
                pagetitle = getString(R.string.instr_page1_title);
                pagetext = getString(R.string.instr_page1);
                break;
            case 2:
                pagetitle = getString(R.string.instr_page2_title);
                pagetext = getString(R.string.instr_page2);
                break;
            case 3:
                pagetitle = getString(R.string.instr_page3_title);
                pagetext = getString(R.string.instr_page3);
                break;
            case 4:
                pagetitle = getString(R.string.instr_page4_title);
                pagetext = getString(R.string.instr_page4);
                break;
            case 5:
                pagetitle = getString(R.string.instr_page5_title);
                pagetext = getString(R.string.instr_page5);
                break;
        }

        manualpagetext.setText(pagetext);
        // For example, page 3 shows the manual label, two spaces and "(3/5)", then the page-3
        // title on the next line.
        manualinfotext.setText(getString(R.string.usermanual)+"  ("+pagenum+"/"+maxpage+")\n"+pagetitle);
    }
}
