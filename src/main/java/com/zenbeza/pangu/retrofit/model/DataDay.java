package com.zenbeza.pangu.retrofit.model;

import java.util.List;

/**
 * Statistics of one reading type over a day, week or month.
 */
public class DataDay {

    private int avg;
    private int max;
    private int min;
    private List<DataBean> data;

    public int getAvg() {
        return avg;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One point of the chart: its label and value, 0 or less when there is no reading.
     */
    public static class DataBean {

        private String date;
        private int data;

        public String getDate() {
            return date;
        }

        public int getData() {
            return data;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setData(int data) {
            this.data = data;
        }
    }
}
