/*
 * Handles the confirm button of the add-keyword dialog. It reads the typed text and rejects it if
 * it is empty or matches a keyword already in the activity's entries, posting a message task to
 * the activity's handler in either case. Otherwise it stores the keyword and reloads the
 * activity's list.
 */
package app.news.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.keywords.ColorRule;
import selronix.jp.papers.search.MyNewsAct;
import app.gallery2.BackgroundTask;
import store.KeywordDao;

public final class KeywordAddDialogListener implements DialogInterface.OnClickListener {
    public final MyNewsAct activity;
    public final EditText keywordInput;

    public KeywordAddDialogListener(MyNewsAct myNewsAct, EditText editText) {
        this.activity = myNewsAct;
        this.keywordInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String w = this.keywordInput.getText().toString();
        int mode = MyNewsAct.defaultValue;
        // Empty text shows "please enter text" and stores nothing; the message is posted only when
        // the activity has a handler.
        if (w.equals("")) {
            if (this.activity.handler != null) {
                this.activity.handler.post(new BackgroundTask(2, this.activity, "文字を入力してください。"));
            }
            return;
        }
        // The match is exact and case-sensitive against every stored keyword, so "News" and "news"
        // count as different keywords.
        for (int i = 0; i < this.activity.entries.size(); i++) {
            if (((ColorRule) this.activity.entries.get(i)).keyword.equals(w)) {
                if (this.activity.handler != null) {
                    this.activity.handler.post(new BackgroundTask(2, this.activity, "既に登録されています。"));
                }
                return;
            }
        }
        // A new keyword starts white with no exclude words; refreshList re-reads storage so the
        // new row appears.
        KeywordDao.insertKeyword(this.activity.getApplicationContext(), w, "#ffffff", "");
        this.activity.refreshList();
    }
}
