/*
 * Shows the start screen with the version, then either a notice dialog or, after a 3 second delay,
 * starts RehaView and finishes. Whether the notice appears depends on comparing G.now() with the
 * value stored under "upd" in the "reha" preferences. Both dialog buttons store the current value.
 * The download button opens a store page and finishes. The other button continues to the delayed
 * start when the database file exists, and otherwise finishes.
 */
package com.quasaro.reha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.quasaro.reha.helper.G;

import java.io.File;

public class SplashView
extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);

        // Every creation, a recreation too, shows the version and then the notice or the timer.
        G.initGlobals(this);
        TextView t = (TextView)findViewById(R.id.version);
        // For example, myVersion 105 gives "Version 1.05", and 107 gives "Version 1.07" because
        // %02d pads to two digits.
        t.setText(String.format("Version %d.%02d",G.myVersion/100,G.myVersion%100));

        String str = G.myPath + "reha.sqlite";
        File f = new File(str);
        final boolean haveDB = f.exists();

        str = getNoticeDate();
        // Without the database file the stored answer is not used. In that case the second button
        // finishes, since RehaView would also finish without the file.
        if (haveDB==false)
            str="";
        if (G.now().equals(str)==false)
        {
            // Stored when answered, so the notice shows until it is answered, then once for each
            // value of G.now().
            new AlertDialog.Builder(this)
                .setTitle("Die neue Reha-App")
                .setCancelable(false)
                .setMessage("Diese App wird aus technischen Gründen in Kürze abgeschaltet. Bitte nutzen Sie daher ab sofort unsere neue kostenfreie Reha-App.\n\nHier geht’s zum Download:")
                .setPositiveButton("Herunterladen",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                setNoticeDate();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER")));
                                SplashView.this.finish();
                            }
                        })
                .setNegativeButton(haveDB ? "Später":"Beenden",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                setNoticeDate();
                                if (haveDB)
                                    SplashView.this.run();
                                else
                                    SplashView.this.finish();
                            }
                        })
                .show();
            // With setCancelable(false), only the buttons can close the dialog, and they decide
            // whether run() follows.
            return;
        }
        run();
    }



    private String getNoticeDate()
    {
        SharedPreferences settings = getSharedPreferences("reha",MODE_PRIVATE);
        return settings.getString("upd", "");
    }

    private void setNoticeDate()
    {
        SharedPreferences settings = getSharedPreferences("reha",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("upd",G.now());
        // commit writes synchronously, so the answer is stored before the activity finishes.
        editor.commit();
    }

    private void run()
    {
        // The start runs on the main thread after 3000 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            public void run ()
            {
                // A splash recreated for a new configuration leaves the start to its new instance.
                if (isChangingConfigurations())
                    return;
                Intent i = new Intent(SplashView.this,RehaView.class);
                startActivity(i);
                finish();
            }
        },3000);
    }
}
