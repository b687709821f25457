/*
 * Third level of the area picker. It reuses the parent's list screen to request the cities of the
 * province whose id arrives in extra province_id, and it returns the tapped city as selectCityId
 * and selectCityName.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AreaListInfo;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 新建工程：选择所选省/州下的城市（extra province_id）
 */
public class ProjectSelectCityActivity extends ProjectSelectCountryActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.city);
    }

    @Override
    protected String getUrl() {
        return ConstantUtils.getCities;
    }

    @Override
    protected void addParams(RequestParams params) {
        // The province id is passed through unchanged as the only extra query parameter after the
        // common header parameters.
        params.addQueryStringParameter("province_id", getIntent().getStringExtra("province_id"));
    }

    @Override
    protected List<AreaListInfo.Area> getList(AreaListInfo info) {
        return info.cities;
    }

    @Override
    protected void putResult(Intent data, AreaListInfo.Area area) {
        // Only city_id and name are read from the Area; any other id fields it carries are
        // ignored.
        data.putExtra("selectCityId", area.city_id);
        data.putExtra("selectCityName", area.name);
    }
}
