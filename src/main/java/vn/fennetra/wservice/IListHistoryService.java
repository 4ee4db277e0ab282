/*
 * Declares two paged calls by session id and page number: one for history items, one for reward
 * items.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.HistoryItem;
import vn.fennetra.dto.RewardItem;

public interface IListHistoryService extends IBaseService {

	ArrayList<HistoryItem> getListHistory(String sessionId, int page);

	ArrayList<RewardItem> getListReward(String sessionId, int page);
}
