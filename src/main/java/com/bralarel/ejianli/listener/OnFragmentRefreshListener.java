/*
 * Declares a single callback method that receives a list of objects.
 */
package com.bralarel.ejianli.listener;

import java.util.List;

public interface OnFragmentRefreshListener {
    public void onRefreshFragment(List<Object> transferValue);
}
