/*
 * Binds each result map to a row view, reusing convertView when one is given and binding it fresh
 * each time. Rows come from the list passed in, not from ArrayAdapter's own storage, which is why
 * getCount, getItem and getItemId are overridden. A map with no check entry gets N on first
 * display, and the check button toggles that entry in place in the same map object.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.WellaVik.mVaccine.webs.binding.ScanLogRowBinding;

import java.util.List;
import java.util.Map;

// The rows of ResultLogActivity: icon, label, malware name, package; the check button marks a row
// ("check" = "Y") for deletion. It reads the activity's list itself, so the marks are the ones
// deleteSelectedApps reads.
class ScanLogAdapter extends ArrayAdapter {
    final ResultLogActivity activity;
    /**
     * A raw List of Map rows; every read and write goes to these maps directly.
     */
    final List rows;
    final int layout;
    final LayoutInflater inflater;

    ScanLogAdapter(Context context, ResultLogActivity activity, int layout, List rows) {
        // The superclass gets no items, so the overrides below are its only view of the data.
        super(context, layout);
        this.activity = activity;
        this.rows = rows;
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Map getItem(int position) {
        return (Map) rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is bound again rather than inflated, so every field below must be set on
        // every call.
        ScanLogRowBinding row = ScanLogRowBinding.bind(convertView != null ? convertView : inflater.inflate(layout, parent, false));
        Map app = getItem(position);
        if (app.get("check") == null) {
            app.put("check", "N");
        }

        Object icon = app.get("appIcon");
        row.iconImage.setImageDrawable(icon instanceof Drawable ? (Drawable) icon : null);
        row.indexText.setText(String.valueOf(position + 1));
        row.appNameText.setText((String) app.get("appLabel"));
        row.appSizeText.setText((String) app.get("virusName"));
        row.pkgNameText.setText((String) app.get("packageName"));
        // Rows with scanType PA, as ScanProgressListener marks them, show the package icon; any
        // other or missing value shows the heuristic icon.
        row.scanTypeImage.setImageResource(activity.getResourceId("drawable",
                "PA".equals(app.get("scanType")) ? "scan_type_package" : "scan_type_heuristic"));

        // The click handler reads its row from this tag instead of the enclosing position.
        row.checkButton.setTag(position);
        row.checkButton.setSelected("Y".equals(app.get("check")));
        row.checkButton.setOnClickListener(v -> {
            Map clicked = getItem((Integer) v.getTag());
            // Toggles Y and N; a value other than Y counts as unchecked and becomes Y.
            clicked.put("check", "Y".equals(clicked.get("check")) ? "N" : "Y");
            v.setSelected("Y".equals(clicked.get("check")));
        });
        return row.getRoot();
    }
}
