/*
 * Three levels of nested wrappers: a TimeEntry holds a list of Hour objects, each Hour holds a
 * list of Min objects, and each Min holds one string. Constructors and setters store the given
 * list reference itself, so later changes to that list show through the getters.
 */
package com.example.dongdongshoucourier.entry;

import java.util.List;

public class TimeEntry {
    private List<Hour> day;

    public TimeEntry(List<Hour> day){
        this.day = day;
    }

    public List<Hour> getDay() {
        return day;
    }

    public void setDay(List<Hour> day) {
        this.day = day;
    }

    public static class Hour {
        private List<Min> hour;

        public Hour(List<Min> hour){
            this.hour = hour;
        }

        public List<Min> getHour() {
            return hour;
        }

        public void setHour(List<Min> hour) {
            this.hour = hour;
        }

        /**
         * Innermost level; holds its single string unparsed, with no check on format.
         */
        public static class Min {
            private String min;

            public Min(String min){
                this.min = min;
            }

            public String getMin() {
                return min;
            }

            public void setMin(String min) {
                this.min = min;
            }
        }
    }
}
