/*
 * Adapts expandable lists for two screens, and the constructor used decides the mode and layouts.
 * The ImageDownloader form sets mode 0 with the viewer row layouts, while the SubHomeAct form sets
 * mode 1 with the legacy layouts. getChildView builds the child rows for each mode, recycles them
 * through a holder kept in the row's tag, and reads each row's data map back from the host's list
 * adapter. In mode 1 the group expand and collapse callbacks also save the open state through
 * SubHomeAct.saveExpandedState, while mode 0 only calls the base class.
 */
package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import app.actionbar.ClickDispatcher;
import app.download.ItemViewHolder;
import app.download.PageGroup;
import selronix.jp.papers.R;
import selronix.jp.papers.SubHomeAct;
import selronix.jp.papers.viewer.ImageViewerAct;

public final class ExpandableAdapter extends SimpleExpandableListAdapter {

    /**
     * Holds an ImageDownloader in mode 0 or a SubHomeAct in mode 1. The code casts it by mode, so
     * host and mode always have to match.
     */
    public final        Object       host;
    public final LayoutInflater inflater;
    /**
     * The child layout that getChildView inflates, the same one passed to the base constructor.
     */
    public final int        layoutRes;
    public final        int            mode;

    public ExpandableAdapter(final ImageDownloader host, final ImageViewerAct context, final ArrayList groupData, final String[] groupFrom, final int[] groupTo, final ArrayList childData, final String[] childFrom, final int[] childTo) {
        super(context, groupData, R.layout.group_row, groupFrom, groupTo, childData, R.layout.child_row, childFrom, childTo);

        this.mode      = 0;
        this.host      = host;
        this.inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = R.layout.child_row;
    }


    // 一覧画面版。
    public ExpandableAdapter(final SubHomeAct host, final Context context, final ArrayList groupData, final String[] groupFrom, final int[] groupTo, final ArrayList childData, final String[] childFrom, final int[] childTo) {
        super(context, groupData, R.layout.group_row_legacy, groupFrom, groupTo, childData, R.layout.child_row_legacy, childFrom, childTo);

        this.mode      = 1;
        this.host      = host;
        this.inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = R.layout.child_row_legacy;
    }


    // ビューア、一覧画面双方で。
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View listView, final ViewGroup parent) {

        // Ends up as either a newly inflated row or the recycled convertView, and is the value
        // returned.
        View row = null;

        // ビューア版。
        if (mode == 0) {

            final ImageDownloader thisObj = (ImageDownloader)host;
            final ViewHolder holder;

            // A null convertView means there is no row to reuse, so a row is inflated and its
            // holder stored in the tag. Otherwise the holder is read back from the tag, which
            // assumes recycled rows come from this same mode.
            if (listView == null) {
                row = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) row.findViewById(android.R.id.text2);
                holder.icon = (ImageView) row.findViewById(R.id.downloading);
                row.setTag(holder);
            } else {
                row = listView;
                holder = (ViewHolder) row.getTag();
            }

            // 汎用マップを生成。
            final Map<String, String> map = (Map) thisObj.listView.getExpandableListAdapter().getChild(groupPosition, childPosition);

            // タイトルを設定。
            holder.title.setText(map.get("title").toString());

            // groupCount and contentsCount are read as strings and parsed again at each use.
            // counts must be non-null and long enough in both dimensions before the icon is set;
            // for example, group "1" and content "3" need counts.length > 1 and counts[1].length >
            // 3.
            final String group   = map.get("groupCount").toString();
            final String content = map.get("contentsCount").toString();

            // ダウンロード状態配列の範囲内の時だけアイコンを設定。
            if (thisObj.counts != null &&
                    thisObj.counts.length > Integer.parseInt(group) &&
                    thisObj.counts[Integer.parseInt(group)].length > Integer.parseInt(content)) {

                // 状態1の時。
                if (thisObj.counts[Integer.parseInt(group)][Integer.parseInt(content)] == 1) {
                    // Status 1 shows the download icon and status 2 the restore icon.
                    holder.icon.setImageResource(R.drawable.dl_icon);
                }

                // 状態2の時。
                else if (thisObj.counts[Integer.parseInt(group)][Integer.parseInt(content)] == 2) {
                    holder.icon.setImageResource(R.drawable.icon_restore);
                }

                // それ以外は空白。
                else {
                    // Any other status clears the image, and when the bounds check fails the icon
                    // is left unchanged.
                    holder.icon.setImageBitmap(null);
                }
            }
        }

        // 一覧画面版。
        else {
            final SubHomeAct             thisObj = (SubHomeAct)host;
            final ItemViewHolder holder;

            if (listView == null) {
                row = inflater.inflate(layoutRes, parent, false);
                holder = new ItemViewHolder();
                holder.titleView = (TextView) row.findViewById(R.id.settings_row_title);
                holder.iconView   = (ImageView) row.findViewById(R.id.icon_view);
                row.setTag(holder);
            } else {
                row = listView;
                holder = (ItemViewHolder)row.getTag();
            }

            // 汎用マップを生成。
            final Map<String, String> map = (Map) thisObj.groupList.getExpandableListAdapter().getChild(groupPosition, childPosition);

            // タイトルを設定。
            holder.titleView.setText(map.get("title").toString());

            // Only the exact string "1" shows the back-number icon. Any other value makes it
            // INVISIBLE, which keeps its space in the row.
            if (map.get("hasBacknumber").toString().equals("1")) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            // クリック時に参照するマップを保持。
            holder.iconView.setTag(map);

            // バックナンバーリスナー。
            holder.iconView.setOnClickListener(new ClickDispatcher(8, ExpandableAdapter.this));
        }

        return row;
    }


    // 一覧画面版の場合は開閉状態を保存。
    @Override
    public void onGroupCollapsed(final int groupPosition) {
        if (mode == 1) {
            // The base class is called first. The saved key is the groupIndex of host.groups at
            // this position, so host.groups must follow the list's group order.
            super.onGroupCollapsed(groupPosition);

            final SubHomeAct host = (SubHomeAct)this.host;
            SubHomeAct.saveExpandedState(host, ((PageGroup) host.groups.get(groupPosition)).groupIndex, false);
        }

        else {
            super.onGroupCollapsed(groupPosition);
        }
    }

    @Override
    public void onGroupExpanded(final int groupPosition) {
        if (mode == 1) {
            super.onGroupExpanded(groupPosition);

            final SubHomeAct host = (SubHomeAct)this.host;
            // Expansion is saved the same way as collapse, with true, under the group's groupIndex
            // rather than its list position.
            SubHomeAct.saveExpandedState(host, ((PageGroup) host.groups.get(groupPosition)).groupIndex, true);
        }

        else {
            super.onGroupExpanded(groupPosition);
        }
    }
}
