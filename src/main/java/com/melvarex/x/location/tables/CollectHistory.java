/*
 * Entity stored in table HC, mapped through annotations to short column names, with -1 as the
 * default for its three limit fields and 0 or an empty string for the rest.
 */
package com.melvarex.x.location.tables;

import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Table;

@Table(name = "HC")
public class CollectHistory {

    @Id(autoIncrement = true)
    public long _id = 0;

    @ForeignKey(table = "GC")
    @Column(name = "icf")
    public long collectInterval;

    @Column(name = "mwsl")
    public long wifiSignalLimit = -1;

    @Column(name = "macl")
    public long macLimit = -1;

    @Column(name = "mpdcl")
    public long poiDistanceLimit = -1;

    @Column(name = "cdsa")
    public int cellDataSamples = 0;

    @Column(name = "li")
    public int locationInterval = 0;

    @Column(name = "sl")
    public int sampleLimit = 0;

    @Column(name = "lsa")
    public String locationSource = "";

    /**
     * Removes every single and double quote from locationSource, so a'b"c becomes abc; a null
     * value is left as null.
     */
    public void stripQuotes() {
        if (locationSource != null) {
            locationSource = locationSource.replace("'", "").replace("\"", "");
        }
    }
}
