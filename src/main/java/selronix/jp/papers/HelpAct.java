/*
 * Help screen that shows one image chosen by the current orientation and swaps it when the
 * activity handles a configuration change itself.
 */
package selronix.jp.papers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.actionbar.ClickDispatcher;

public class HelpAct extends Activity {

    public ImageView imageView;

    /**
     * Portrait shows h_1 and landscape h_2; any other orientation leaves the current image.
     */
    public final void updateImage() {
        int orientation = this.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.h_1));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.h_2));
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles a configuration change itself, so the image follows
        // rotation without the activity being recreated.
        updateImage();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        // imageView must be set before updateImage, which dereferences it.
        imageView = (ImageView) findViewById(R.id.imageView);
        updateImage();

        FrameLayout banner = (FrameLayout)this.findViewById(2131296438);
        // Clicks on the banner go to a ClickDispatcher built with code 5 and this activity.
        banner.setOnClickListener(new ClickDispatcher(5,this));

    }
    @Override
    public final void onStart() {
        super.onStart();

    }


}
