/*
 * Fetches paged customer logs for a session: getprofileGold.json is read under golds as
 * HistoryItem, and getLogReward.json under points as RewardItem.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.HistoryItem;
import vn.fennetra.dto.RewardItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListHistoryService extends BaseService implements IListHistoryService {
	
	public ListHistoryService(){
	}

	@Override
	public ArrayList<HistoryItem> getListHistory(String sessionId, int page) {
		ServiceInputProperty params = new ServiceInputProperty();
		String numPage = "";
		// A page of -1 leaves page_no out of the query; page 2 appends &page_no=2.
		if(page != -1){
			numPage = "&page_no="+page;
		}
		// The session id goes into the URL without encoding.
		params.setUrl("getprofileGold.json?client_id=" + this.getClientId() + "&session_id="+sessionId+numPage);
		return ServiceConn.getServerData("golds", params, HistoryItem.class);
	}

	@Override
	public ArrayList<RewardItem> getListReward(String sessionId, int page) {
		ServiceInputProperty params = new ServiceInputProperty();
		String numPage = "";
		// Same -1 rule as getListHistory; any other value, including 0, adds page_no.
		if(page != -1){
			numPage = "&page_no="+page;
		}
		params.setUrl("getLogReward.json?client_id=" + this.getClientId() + "&session_id="+sessionId+numPage);
		return ServiceConn.getServerData("points", params, RewardItem.class);
	}

}
