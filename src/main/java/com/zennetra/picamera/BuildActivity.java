package com.zennetra.picamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BuildActivity extends Activity {
    private TextView infoView = null;

    /**
     * Lists every public field of the package's BuildConfig as "name:value", one per line. If that
     * class is not found, the text stays empty.
     */
    private void showBuildInfo() {
        String packageName = getPackageName();
        StringBuilder sb = new StringBuilder();
        try {
            // The class name is built from the runtime package name. If the application id differs
            // from the code package, the lookup fails.
            Field [] fields = Class.forName(packageName+".BuildConfig").getFields();
            for (int i=0; i<fields.length; i++){
                Field each = fields[i];
                each.setAccessible(true);
                if (i>0) {
                    sb.append("\n");
                }
                sb.append(each.getName()).append(":").append(each.get(null));
            }
            infoView.setText(sb.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context){
        Intent intent = new Intent(context,BuildActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoView = new TextView(this);
        int COLOR_BG=0xFFFFFFFF;
        infoView.setBackgroundColor(COLOR_BG);
        setContentView(infoView);
        ViewGroup.LayoutParams layoutParams = infoView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        infoView.setLayoutParams(layoutParams);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.lazydimen_120);
        infoView.setPadding(20,marginTop,20,20);
        showBuildInfo();
    }

    /**
     * Opens BuildActivity after rapid taps. The first tap, or any tap 1000 ms or more after the
     * last one, sets the count to 0. Each quicker tap adds 1, so seven taps in a row, each under a
     * second apart, reach a count of 6 and open the screen.
     */
    public static class TapSequenceDetector{
        private final int tapThreshold = 6;
        private int tapCount = 0;
        private long lastTapTime = 0;
        private Context context = null;

        public TapSequenceDetector(Context context) {
            this.context = context;
        }

        public void onTap(){
            if (System.currentTimeMillis() - lastTapTime < 1000) {
                tapCount += 1;
            } else {
                tapCount = 0;
            }
            lastTapTime = System.currentTimeMillis();
            // The count is reset before the start, so the next tap sequence begins again from 0.
            if (tapCount > tapThreshold - 1) {
                tapCount = 0;
                Intent intent = new Intent(context,BuildActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
