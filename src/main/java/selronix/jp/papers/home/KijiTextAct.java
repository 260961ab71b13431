package selronix.jp.papers.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.gallery2.ScrapButtonListener;
import app.gallery2.ViewerFragment;

import selronix.jp.papers.R;

public class KijiTextAct extends FragmentActivity implements ScrapButtonListener {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TitleBarを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.c_kiji_text);

        // On recreation the fragment manager restores the existing ViewerFragment with its
        // arguments, so a new one is added only on first creation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // finish does not return, so a null intent would still reach the getStringExtra calls
            // below.
            if (intent == null) {
                finish();
            }
            String mediaCode = intent.getStringExtra("media_code");
            String mediaName = intent.getStringExtra("media_name");
            String contentName = intent.getStringExtra("content_name");
            String contentDate = intent.getStringExtra("content_date");
            String contentVersion = intent.getStringExtra("content_ver");
            String copyright = intent.getStringExtra("copyright");
            // A missing page_index opens page 0, a missing from_viewer is false, and missing
            // string extras are stored as null.
            int pageIndex = intent.getIntExtra("page_index", 0);
            boolean fromViewer = intent.getBooleanExtra("from_viewer", false);
            Fragment fragment = new ViewerFragment();
            Bundle args = new Bundle();
            args.putString("media_code", mediaCode);
            args.putString("media_name", mediaName);
            args.putString("content_name", contentName);
            args.putString("content_date", contentDate);
            args.putString("content_ver", contentVersion);
            args.putString("copyright", copyright);
            args.putInt("page_index", pageIndex);
            args.putBoolean("from_viewer", fromViewer);
            ((Fragment)fragment).setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 2 = フラグメントの置き換え
            ft.replace(R.id.fragment_main, fragment, null);
            ft.commit();
        }
    }
}
