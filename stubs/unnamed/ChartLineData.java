package unnamed;

import java.util.List;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class ChartLineData {
    public final List<LineSeries> dataSets;

    public ChartLineData(List<LineSeries> dataSets) {
        this.dataSets = dataSets;
    }

    public void addDataSet(LineSeries dataSet) {
        dataSets.add(dataSet);
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= dataSets.size()) return false;
        dataSets.remove(index);
        return true;
    }

    public void clearValues() {
        dataSets.clear();
    }

    public void notifyDataChanged() {
    }
}
