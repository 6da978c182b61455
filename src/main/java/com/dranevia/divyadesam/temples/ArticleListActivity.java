package com.dranevia.divyadesam.temples;

import com.dranevia.divyadesam.alwar.AlwarTempleListActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.ArticleItem;

import java.util.ArrayList;

/**
 * Paged list of the temples of a nadu (listType "NL" with its sectionId) or of a city (listType
 * "LL" with its locationId); paging, the premium gate and the visited refresh are the alwar list's.
 */
public class ArticleListActivity extends AlwarTempleListActivity {

    @Override
    protected ArrayList<ArticleItem> getItemList(DBOperation dbOperation, String appLang, int startLimit, int maxLimit, String hostName) {
        return dbOperation.getArticleItemList(getIntent().getStringExtra("listType"), getIntent().getIntExtra("sectionId", 0),
                getIntent().getIntExtra("locationId", 0), "NADU", appLang, maxLimit, startLimit, hostName);
    }
}
