/*
 * Keeps eight counters, shows each as a formatted text and as one colored bar in a bar chart, and
 * stores them as a comma-separated string in the preference "NamazGhaza". onCreate runs initViews2
 * for theme, layout and view lookups, then bindCountViews, then initViews, which configures the
 * chart, loads the counts, wires the buttons and draws. That order matters because each step reads
 * fields the previous one set. Every plus or minus click goes through changeCount, which adjusts
 * one counter and then refreshes texts, chart and the stored string. counts, countTexts and the
 * chart data sets all share the indices 0 to 7.
 */
package ir.obsanor.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamazGhazaActivity extends NAppCompatActivity {
    /**
     * Format strings for the count texts, aligned by index with counts; each receives the count as
     * one string argument.
     */
    private static final int[] values =
            {R.string.namazTextCount1, R.string.namazTextCount2, R.string.namazTextCount3,
                    R.string.namazTextCount4, R.string.namazTextCount5,
                    R.string.namazTextCount6, R.string.namazTextCount7, R.string.namazTextCount8,};
    private Ui ui;
    /**
     * Raw list of boxed ints read back with casts; its size follows the stored string, eight with
     * the default value.
     */
    private ArrayList counts = new ArrayList<>();

    /**
     * Entry i displays counts index i.
     */
    private final TextView[] countTexts = new TextView[8];

    /**
     * A decrease at zero leaves the counter unchanged but still refreshes and saves, so counts
     * never go negative: 0 minus stays 0, 3 plus becomes 4.
     */
    private void changeCount(int i, Boolean increase) {
        int currentValue = (int) counts.get(i);
        if (!increase && currentValue > 0) {
            counts.set(i, --currentValue);
        } else if (increase) {
            counts.set(i, ++currentValue);
        }
        updateCountTexts();
        updateChart();
        saveCounts();
    }

    /**
     * Colors cycle by index modulo 8, so index 9 would reuse index 1, Green.
     */
    private int getBarColor(int index) {
        int[] colors = {
                R.color.Red,
                R.color.Green,
                R.color.MediumPurple,
                R.color.DarkHotPink,
                R.color.DeepPink,
                R.color.Chartreuse,
                R.color.Khaki,
                R.color.Violet
        };
        return getContext().getResources().getColor(colors[index % 8]);
    }


    /**
     * Each comma-separated part is trimmed and parsed, and a part that is not a number becomes 0,
     * e.g. "2, x,5" loads as [2, 0, 5]; the number of counters equals the number of parts.
     */
    private void loadCounts() {
        counts.clear();
        String countsString =
                NHelperPreference.getString(getContext(), "NamazGhaza", "0,0,0,0,0,0,0,0");
        String[] parts = countsString.split(",");
        for (String part : parts) {
            try {
                counts.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                counts.add(0);
            }
        }
    }


    /**
     * Must run after initViews2 has filled ui and before initViews calls updateCountTexts, or the
     * array holds nulls.
     */
    private void bindCountViews() {
        countTexts[0] = ui.txtNamazGhaza1;
        countTexts[1] = ui.txtNamazGhaza2;
        countTexts[2] = ui.txtNamazGhaza3;
        countTexts[3] = ui.txtNamazGhaza4;
        countTexts[4] = ui.txtNamazGhaza5;
        countTexts[5] = ui.txtNamazGhaza6;
        countTexts[6] = ui.txtNamazGhaza7;
        countTexts[7] = ui.txtNamazGhaza8;
    }

    /**
     * The chart is configured before loading and before the first updateChart, which then creates
     * the chart data because none exists yet.
     */
    private void initViews() {
        actionBarBackIconShow();
        actionBarSetTitle(R.string.title_namaz_ghaza);
        setupChart();
        loadCounts();
        setupClickListeners();
        updateChart();
        updateCountTexts();
    }

    /**
     * Granularity 1 keeps labels at whole x positions, which match the bar indices; the formatter
     * names positions 0 to 7 and returns an empty label for anything else. The left axis starts at
     * 0 since counts cannot go below zero.
     */
    private void setupChart() {
        ui.chart.setDrawBarShadow(false);
        ui.chart.setDrawValueAboveBar(true);
        ui.chart.getDescription().setEnabled(false);
        ui.chart.setPinchZoom(false);
        ui.chart.setDoubleTapToZoomEnabled(false);
        XAxis xAxis = ui.chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelCount(values.length);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                switch ((int) value) {
                    case 0:
                        return NamazGhazaActivity.this.getString(R.string.label_Dhuhr);
                    case 1:
                        return NamazGhazaActivity.this.getString(R.string.label_Asr);
                    case 2:
                        return NamazGhazaActivity.this.getString(R.string.label_Fajr);
                    case 3:
                        return NamazGhazaActivity.this.getString(R.string.label_Maghrib);
                    case 4:
                        return NamazGhazaActivity.this.getString(R.string.label_Isha);
                    case 5:
                        return NamazGhazaActivity.this.getString(R.string.label_Reen);
                    case 6:
                        return NamazGhazaActivity.this.getString(R.string.label_mayet);
                    case 7:
                        return NamazGhazaActivity.this.getString(R.string.label_nesfe_shabaan);
                    default:
                        return "";
                }
            }
        });
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        ui.chart.getAxisLeft().setAxisMinimum(0f);
        ui.chart.getAxisRight().setEnabled(false);
    }

    private void initViews2() {
        applyTheme();
        // The theme is applied first so the layout inflates with it.
        setContentView(R.layout.activity_namaz_ghaza);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Ui();
        ui.chart = findViewById(R.id.chart);
        ui.minusButton1 = findViewById(R.id.minusButton1);
        ui.txtNamazGhaza1 = findViewById(R.id.txtNamazGhaza1);
        ui.plusButton1 = findViewById(R.id.plusButton1);
        ui.minusButton2 = findViewById(R.id.minusButton2);
        ui.txtNamazGhaza2 = findViewById(R.id.txtNamazGhaza2);
        ui.plusButton2 = findViewById(R.id.plusButton2);
        ui.minusButton3 = findViewById(R.id.minusButton3);
        ui.txtNamazGhaza3 = findViewById(R.id.txtNamazGhaza3);
        ui.plusButton3 = findViewById(R.id.plusButton3);
        ui.minusButton4 = findViewById(R.id.minusButton4);
        ui.txtNamazGhaza4 = findViewById(R.id.txtNamazGhaza4);
        ui.plusButton4 = findViewById(R.id.plusButton4);
        ui.minusButton5 = findViewById(R.id.minusButton5);
        ui.txtNamazGhaza5 = findViewById(R.id.txtNamazGhaza5);
        ui.plusButton5 = findViewById(R.id.plusButton5);
        ui.minusButton6 = findViewById(R.id.minusButton6);
        ui.txtNamazGhaza6 = findViewById(R.id.txtNamazGhaza6);
        ui.plusButton6 = findViewById(R.id.plusButton6);
        ui.minusButton7 = findViewById(R.id.minusButton7);
        ui.txtNamazGhaza7 = findViewById(R.id.txtNamazGhaza7);
        ui.plusButton7 = findViewById(R.id.plusButton7);
        ui.minusButton8 = findViewById(R.id.minusButton8);
        ui.txtNamazGhaza8 = findViewById(R.id.txtNamazGhaza8);
        ui.plusButton8 = findViewById(R.id.plusButton8);
    }

    /**
     * Builds one data set per counter with a single entry at x = i and height = count, so every
     * bar gets its own color; counts [2, 0, ...] give entry (0, 2.0) in the first set.
     */
    private void updateChart() {
        List dataSets = new ArrayList<>();
        for (int i = 0; i < counts.size(); i++) {
            BaseDataSet<BarEntry> dataSet = new BarDataSet(Collections.singletonList(
                    new BarEntry(i, (int) counts.get(i) * 1f)),
                    "");
            dataSet.setColor(getBarColor(i));
            dataSets.add(dataSet);
        }

        // Reuse the existing chart data when present, otherwise create it
        if (ui.chart.getData() != null &&
                ((BarData) ui.chart.getData()).getDataSetCount() > 0) {
            for (int i = 0; i < dataSets.size(); i++) {
                DataSet set =
                        (BarDataSet) ((BarData) ui.chart.getData()).getDataSetByIndex(i);
                if (set != null) {
                    set.setValues(((BarDataSet) dataSets.get(i)).getValues());
                }
            }
            ((BarData) ui.chart.getData()).notifyDataChanged();
            ui.chart.notifyDataSetChanged();
        } else {
            // Converting to a BarDataSet array works because every set built above is a
            // BarDataSet.
            BarData data = new BarData((IBarDataSet[]) dataSets.toArray(new BarDataSet[0]));
            data.setValueFormatter(new LargeValueFormatter());
            ui.chart.setData(data);
        }
        ui.chart.invalidate();
    }

    /**
     * Button pair k changes counter k - 1, e.g. plusButton3 raises index 2.
     */
    private void setupClickListeners() {
        ui.minusButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(0, false);
            }
        });
        ui.plusButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(0, true);
            }
        });
        ui.minusButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(1, false);
            }
        });
        ui.plusButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(1, true);
            }
        });
        ui.minusButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(2, false);
            }
        });
        ui.plusButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(2, true);
            }
        });
        ui.minusButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(3, false);
            }
        });
        ui.plusButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(3, true);
            }
        });
        ui.minusButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(4, false);
            }
        });
        ui.plusButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(4, true);
            }
        });
        ui.minusButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(5, false);
            }
        });
        ui.plusButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(5, true);
            }
        });
        ui.minusButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(6, false);
            }
        });
        ui.plusButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(6, true);
            }
        });
        ui.minusButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(7, false);
            }
        });
        ui.plusButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(7, true);
            }
        });
    }

    private void saveCounts() {
        // Joins each element's string form, so [2, 0, 5] is stored as "2,0,5", the same format
        // loadCounts parses.
        String countsString = TextUtils.join(",", counts);
        NHelperPreference.putString(getContext(), "NamazGhaza", countsString);
    }

    /**
     * The bound min(counts.size, 8) avoids an out-of-range index when the stored string has more
     * or fewer than eight values. In right-to-left languages the digits are converted with
     * toPersianDigits before formatting; otherwise a count of 12 is passed as "12".
     */
    private void updateCountTexts() {
        for (int i = 0; i < Math.min(counts.size(), countTexts.length); i++) {
            int count = (int) counts.get(i);
            countTexts[i].setText(getString(values[i],
                    LanguageManager.getInstance(getContext()).isRtl() ? NUtilities.toPersianDigits(
                            String.valueOf(count)) : String.valueOf(count)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews2();
        bindCountViews();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the chart and the plus, minus and text views for all eight counters.
     */
    private class Ui {
        ThemedAppCompatImageView minusButton1;
        TextView txtNamazGhaza1;
        ThemedAppCompatImageView plusButton1;
        ThemedAppCompatImageView minusButton2;
        TextView txtNamazGhaza2;
        ThemedAppCompatImageView plusButton2;
        ThemedAppCompatImageView minusButton3;
        TextView txtNamazGhaza3;
        ThemedAppCompatImageView plusButton3;
        ThemedAppCompatImageView minusButton4;
        TextView txtNamazGhaza4;
        ThemedAppCompatImageView plusButton4;
        ThemedAppCompatImageView minusButton5;
        TextView txtNamazGhaza5;
        ThemedAppCompatImageView plusButton5;
        ThemedAppCompatImageView minusButton6;
        TextView txtNamazGhaza6;
        ThemedAppCompatImageView plusButton6;
        ThemedAppCompatImageView minusButton7;
        TextView txtNamazGhaza7;
        ThemedAppCompatImageView plusButton7;
        ThemedAppCompatImageView minusButton8;
        TextView txtNamazGhaza8;
        ThemedAppCompatImageView plusButton8;
        BarChart chart;
    }
}
