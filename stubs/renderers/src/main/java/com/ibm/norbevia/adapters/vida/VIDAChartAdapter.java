/*
 * Stand-in for the maker's vida renderer adapter (not served): see StandInChartAdapter.
 */
package com.ibm.norbevia.adapters.vida;

import com.ibm.norbevia.adapters.StandInChartAdapter;

public class VIDAChartAdapter extends StandInChartAdapter
{
}
