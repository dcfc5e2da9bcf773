/*
 * Binds DailyUsage rows to a RecyclerView. onCreateViewHolder inflates R.layout.usage_row and
 * caches its four TextViews in a UsageHolder, and onBindViewHolder copies one item's strings into
 * them with "Wi-Fi ", "Mobile " and "Total " prefixes. The list is read on every bind and count,
 * so changes show only after the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;

import java.util.List;

public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.UsageHolder> {

    /**
     * Public and not copied by the constructor, so this is the caller's own list; its size is the
     * row count.
     */
    public List<DailyUsage> items;
    private final Context context;

    public UsageAdapter(Context context, List<DailyUsage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public UsageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent supplies only
        // the layout params.
        return new UsageHolder(LayoutInflater.from(context).inflate(R.layout.usage_row, parent, false));
    }

    @Override
    public void onBindViewHolder(UsageHolder holder, int position) {
        DailyUsage usage = items.get(position);
        holder.dateText.setText(usage.date);
        holder.wifiText.setText("Wi-Fi " + usage.wifi);
        holder.mobileText.setText("Mobile " + usage.mobile);
        holder.totalText.setText("Total " + usage.total);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class UsageHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView wifiText;
        final TextView mobileText;
        final TextView totalText;

        UsageHolder(View row) {
            super(row);
            dateText = (TextView) row.findViewById(R.id.row_date);
            wifiText = (TextView) row.findViewById(R.id.row_wifi);
            mobileText = (TextView) row.findViewById(R.id.row_mobile);
            totalText = (TextView) row.findViewById(R.id.row_total);
        }
    }
}
