/*
 * Caches the signed-in user's car and card lists in one shared instance and fetches them when the
 * cache is empty. loadCards and loadApprovedCards answer from memory while their list is
 * non-empty; otherwise they call requestCards. requestCards posts op_type 1112 and, when the
 * result is 0, rebuilds both lists from that reply. It then tells the static CardsListener and
 * answers the caller. requestNewCount posts op_type 1135 and passes new_count to the static
 * NewCountListener. clearCards and clearApprovedCards set the lists to null, so the next load goes
 * to the server.
 */
package cn.org.lorlario.lorlario.manager;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarCardManager {

    /**
     * Static, so only one listener of each kind is held, and each registration replaces the one
     * before.
     */
    public static CardsListener cardsListener;
    public static NewCountListener countListener;

    public static CarCardManager getInstance() {
        if (instance == null) {
            synchronized (CarCardManager.class) {
                if (instance == null) {
                    instance = new CarCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hands over the live lists, not copies, and either list can be null after a clear.
     */
    public void notifyCardsChanged() {
        if (cardsListener != null) {
            cardsListener.onCardsChanged(this.cards, this.approvedCards);
        }
    }

    /**
     * clear() runs before the reference is dropped, so a listener still holding this list object
     * from an earlier notify now sees it empty.
     */
    public void clearCards() {
        if (cards != null) {
            cards.clear();
        }
        this.cards = null;
    }

    public void clearApprovedCards() {

        if (approvedCards != null) {
            approvedCards.clear();
        }
        this.approvedCards = null;
    }

    /**
     * On a server reply, wantsCards picks the list. true gives the cards list, all of it or
     * filtered depending on returnsAll, and false gives a copy of approvedCards. The cached path
     * in loadCards ignores wantsCards and always uses cards.
     */
    public abstract static class CardRequestCallback {
        public abstract void onCards(JSONObject json, List<MyCarAndCard> cards);

        public abstract boolean wantsCards();

        public boolean returnsAll() {
            return false;
        }
    }

    /**
     * Compares both plate and type without regard to case and returns the first match. It returns
     * null when nothing matches or when the list is empty or null.
     */
    public MyCarAndCard findCard(String plate, String type) {

        if (this.cards != null && this.cards.size() > 0) {

            for (MyCarAndCard mcc : this.cards) {
                if (mcc.hphm.equalsIgnoreCase(plate) && mcc.hpzl.equalsIgnoreCase(type)) {

                    return mcc;
                }
            }
        }

        return null;
    }

    public void loadCards(final CardRequestCallback callback) {

        // A logged-out user gets onCards(null, null) at once, and no request is sent.
        if (UserManager.getInstance().isLoggedOut()) {
            if (callback != null) {
                callback.onCards(null, null);
            }
            return;
        }
        // Cache hit. The answer comes from memory and json is null, because no response was read.
        if (this.cards != null && this.cards.size() > 0) {
            if (callback != null) {
                if (callback.returnsAll()) {

                    // A copy, so the caller can change the list without touching the cache.
                    callback.onCards(null,
                            new ArrayList<MyCarAndCard>(cards));
                } else {
                    if (cards == null) {
                        cards = new ArrayList<MyCarAndCard>();
                    }
                    List<MyCarAndCard> validCards = new ArrayList<MyCarAndCard>();
                    // A card is kept when ssr contains "个人", or else when shzt equals "审核通过". For
                    // example, a card whose ssr contains "个人" passes whatever its shzt is, while
                    // any other card passes only with that exact shzt.
                    for (MyCarAndCard card : cards) {

                        if (card.ssr.contains("个人")) {
                            validCards.add(card);
                        } else if (card.shzt
                                .equals("审核通过")) {
                            validCards.add(card);
                        }
                    }

                    callback.onCards(null, validCards);
                }
            }
            return;
        }

        // Null or empty cache. The callback is answered later from onResponse, not here.
        requestCards(callback);

    }

    /**
     * Mirrors loadCards for approvedCards and returns a copy from memory. When it has to fetch,
     * the reply list follows the callback's wantsCards, and only false yields approvedCards.
     */
    public void loadApprovedCards(final CardRequestCallback callback) {

        if (UserManager.getInstance().isLoggedOut()) {
            callback.onCards(null, null);
            return;
        }
        if (this.approvedCards != null && this.approvedCards.size() > 0) {
            if (callback != null) {
                callback.onCards(null,
                        new ArrayList<MyCarAndCard>(approvedCards));
            }
            return;
        }

        requestCards(callback);

    }

    private void requestCards(final CardRequestCallback callback) {
        final HttpRequestTask request = new HttpRequestTask();
        ResponseCallback requestCallback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    // RequestParams already holds the common device, version, user and location
                    // fields. The puts below add to them, and yhbh overwrites the common value.
                    JSONObject json = new RequestParams();
                    json.put("op_type", 1112);
                    json.put("yhbh", UserManager.getInstance().getUser().yhbh);

                    // Reads the stored time under the key made from the user's sfzmhm plus
                    // "_jiashiren_photo_time".
                    String last_time = (String) ShareUtils.getInstance().getValue(
                            ShareUtils.ESHARE.SYS,
                            UserManager.getInstance().getUser().sfzmhm + "_jiashiren_photo_time",
                            ShareUtils.ETYPE.STRING);

                    AppDataManager.getInstance();
                    String path = AppDataManager.getSdCardPath() + "/lorlario/dianziJZ";
                    // If the path exists but listFiles returns null, the stored time is kept
                    // rather than cleared.
                    File f = new File(path);

                    // send no lasttime when the local folder is missing or empty
                    if (!f.exists()
                            || (f.listFiles() != null && f.listFiles().length <= 0)) {

                        last_time = "";
                    }
                    json.put("lasttime", last_time);
                    json.put("taskid", "get_data");
                    return json;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while building is printed, and the method gives null.
                return null;
            }

            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    // Only a non-null reply with result 0 replaces the cache. Both lists are built
                    // from the same json, and the boolean passed to jsonModel is the only
                    // difference between the two calls. Any other reply leaves the old lists in
                    // place.
                    if (json.optInt("result") == 0) {
                        CarCardManager.this.cards = MyCarAndCard.jsonModel(
                                json, true);
                        CarCardManager.this.approvedCards = MyCarAndCard
                                .jsonModel(json, false);
                        // Listeners hear about the new lists before the caller's callback runs.
                        dispatchCards();
                    }
                }

                // Runs for every reply, including null or failed ones, so the caller is always
                // answered. json may be null or carry a non-zero result, and the list given is
                // never null.
                if (callback != null) {
                    if (callback.wantsCards()) {
                        if (callback.returnsAll()) {
                            // Replacing a null cache with an empty list lets the copy succeed, and
                            // later loads then find an empty list rather than null.
                            if (CarCardManager.this.cards == null) {
                                CarCardManager.this.cards = new ArrayList<MyCarAndCard>();
                            }
                            callback.onCards(json, new ArrayList<MyCarAndCard>(
                                    CarCardManager.this.cards));
                        } else {
                            if (CarCardManager.this.cards == null) {
                                CarCardManager.this.cards = new ArrayList<MyCarAndCard>();
                            }
                            // Same filter as the cached path in loadCards.
                            List<MyCarAndCard> availableCards = new ArrayList<MyCarAndCard>();
                            for (MyCarAndCard card : CarCardManager.this.cards) {

                                if (card.ssr.contains("个人")) {
                                    availableCards.add(card);
                                } else if (card.shzt
                                        .equals("审核通过")) {
                                    availableCards.add(card);
                                }
                            }

                            callback.onCards(json, availableCards);
                        }
                    } else {
                        if (CarCardManager.this.approvedCards == null) {
                            CarCardManager.this.approvedCards = new ArrayList<MyCarAndCard>();
                        }
                        callback.onCards(json, new ArrayList<MyCarAndCard>(
                                CarCardManager.this.approvedCards));
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1112;
            }

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }
        };

        // The listener is attached before the post is queued.
        request.setListener(requestCallback);
        request.queuePostWithType(1112, requestCallback
                .createRequest().toString(), "version");
    }

    /**
     * On a reply with result 0, passes new_count to the count listener, or 1 when the field is
     * missing. Null or failed replies notify no one.
     */
    public void requestNewCount() {
        final HttpRequestTask request = new HttpRequestTask();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    JSONObject json = new RequestParams();
                    json.put("op_type",
                            1135);
                    json.put("yhbh",
                            UserManager.getInstance().getUser().yhbh);
                    json.put("taskid",
                            "get_new_count");
                    return json;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        int count = json.optInt("new_count", 1);
                        notifyNewCount(count);
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1135;
            }

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }
        };

        request.setListener(callback);
        request.queuePostWithType(1135,
                callback.createRequest().toString(),
                "get_new_count");
    }

    private static CarCardManager instance;

    /**
     * Both lists start empty rather than null. loadCards treats empty the same as null and
     * fetches.
     */
    private List<MyCarAndCard> cards = new ArrayList<MyCarAndCard>();
    private List<MyCarAndCard> approvedCards = new ArrayList<MyCarAndCard>();

    public interface CardsListener {

        void onCardsChanged(List<MyCarAndCard> cards, List<MyCarAndCard> approvedCards);

    }

    /**
     * Replaces any earlier listener. clearCardsListener stops updates.
     */
    public static void setCardsListener(CardsListener listener) {
        cardsListener = listener;
    }

    public static void clearCardsListener() {
        cardsListener = null;
    }

    /**
     * Same behaviour as notifyCardsChanged, and called from the reply handler right after both
     * lists are rebuilt.
     */
    private void dispatchCards() {
        if (cardsListener != null) {
            cardsListener.onCardsChanged(this.cards, this.approvedCards);
        }
    }

    public interface NewCountListener {

        void onNewCount(int count);

    }

    public static void setCountListener(NewCountListener listener) {
        countListener = listener;
    }

    public static void clearCountListener() {
        countListener = null;
    }

    /**
     * With no listener set, the count is dropped.
     */
    private void notifyNewCount(int count) {
        if (countListener != null) {
            countListener.onNewCount(count);
        }
    }
}
