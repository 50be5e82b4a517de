/*
 * Stand-in for the maker's rave renderer adapter (not served): see StandInChartAdapter.
 */
package com.ibm.norbevia.adapters.rave;

import com.ibm.norbevia.adapters.StandInChartAdapter;

public class RAVEChartAdapter extends StandInChartAdapter
{
}
