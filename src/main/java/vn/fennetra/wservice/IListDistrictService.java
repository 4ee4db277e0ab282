/*
 * Declares the call for the district list of one province id.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DistrictItem;

public interface IListDistrictService extends IBaseService {

	ArrayList<DistrictItem> getListDistrict(String provinceId);
}
