/*
 * Reloads the my-news result list whenever the radio selection changes. Both values of what make
 * the same loadResults call, and the checked id is not passed on, so loadResults receives no
 * selection from this listener.
 */
package app.news.ui;

import android.widget.RadioGroup;

import selronix.jp.papers.search.MyNewsResultAct;

public final class MyNewsResultRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int what;
    public final MyNewsResultAct activity;

    public MyNewsResultRadioListener(MyNewsResultAct activity, int what) {
        this.what = what;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.what) {
            case 0: {
                int mode = MyNewsResultAct.defaultValue;
                this.activity.loadResults();
                return;
            }
            default: {
                int mode = MyNewsResultAct.defaultValue;
                this.activity.loadResults();
                return;
            }
        }
    }
}
