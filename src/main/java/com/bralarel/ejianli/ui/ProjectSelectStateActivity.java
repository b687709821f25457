/*
 * Second level of the area picker. It reuses the parent's list screen to request the provinces of
 * the country whose id arrives in extra country_id, and it returns the tapped province as
 * selectProvinceId and selectProvinceName.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AreaListInfo;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 新建工程：选择所选国家下的省/州（extra country_id）
 */
public class ProjectSelectStateActivity extends ProjectSelectCountryActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.state);
    }

    @Override
    protected String getUrl() {
        return ConstantUtils.getProvinces;
    }

    @Override
    protected void addParams(RequestParams params) {
        // The country id is passed through unchanged as the only extra query parameter after the
        // common header parameters.
        params.addQueryStringParameter("country_id", getIntent().getStringExtra("country_id"));
    }

    @Override
    protected List<AreaListInfo.Area> getList(AreaListInfo info) {
        return info.provinces;
    }

    @Override
    protected void putResult(Intent data, AreaListInfo.Area area) {
        // Only province_id and name are read from the Area; any other id fields it carries are
        // ignored.
        data.putExtra("selectProvinceId", area.province_id);
        data.putExtra("selectProvinceName", area.name);
    }
}
