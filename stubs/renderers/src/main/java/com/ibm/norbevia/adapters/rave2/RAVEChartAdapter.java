/*
 * Stand-in for the maker's rave2 renderer adapter (not served): see StandInChartAdapter.
 */
package com.ibm.norbevia.adapters.rave2;

import com.ibm.norbevia.adapters.StandInChartAdapter;

public class RAVEChartAdapter extends StandInChartAdapter
{
}
