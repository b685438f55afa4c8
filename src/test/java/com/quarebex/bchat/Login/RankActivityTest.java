package com.quarebex.bchat.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.App;
import com.quarebex.bchat.R;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.ReleaseNew;
import com.quarebex.bchat.Work.WorkSignPraise;
import com.quarebex.bchat.SeiviceReturn.SignShareEntity;
import com.quarebex.bchat.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The ranking (排行榜) that the attendance screen and the result screens open: the sign-in tab
 * and the work-duration tab, rows of colleagues missing from the contacts dropped, praise of a row
 * or of the last-ranked card, the list of who praised me, and the share of my own entry.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
	private RpcServer server;
	private long now;
	private long midnight;

	@Before
	public void setUp() throws Exception {
		server = TestSession.start();
		TestSession.login("101", "7", "张三", "v101");
		TestSession.contact(101L, "张三", "v101", 1L, "研发部");
		TestSession.contact(102L, "李四", "v102", 1L, "研发部");
		TestSession.contact(103L, "王五", "v103", 1L, "研发部");
		TestSession.contact(104L, "赵六", "v104", 1L, "研发部");
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis();
	}

	@After
	public void tearDown() {
		server.stop();
		App.changeDaoMaster(TestSession.app());
	}

	static String row(long empId, long signId, long time, int praiseCount) {
		return "{\"empId\":" + empId + ",\"signId\":" + signId + ",\"time\":" + time + ",\"praiseCount\":"
				+ praiseCount + ",\"isPraise\":false}";
	}

	static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Four colleagues and one stranger (999) signed in; I am fourth; 王五 came last. */
	void signInRanking(String mine) {
		server.reply("getSignEarlyRank", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"todaySignRankingList\":["
				+ row(102, 1, 1800000, 2) + "," + row(999, 2, 1500000, 0) + "," + row(104, 3, 900000, 0) + ","
				+ row(101, 4, 60000, 1) + "," + row(103, 5, -600000, 0) + "],"
				+ "\"mySignRank\":" + mine + ","
				+ "\"lastSignRankingList\":" + row(103, 5, -600000, 0) + "}}}");
	}

	@Test
	public void theSignInRankingListsKnownColleaguesAndTakesPraise() throws Exception {
		signInRanking("{\"empId\":101,\"signId\":4,\"rank\":4,\"time\":60000,\"praiseCount\":1,\"signTime\":" + now
				+ ",\"isWorkDay\":0,\"address\":\"总部\",\"signLatitude\":39.9,\"signLongitude\":116.4}");
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
		server.await("getSignEarlyRank", 1);
		JSONObject params = server.params("getSignEarlyRank");
		assertEquals(7L, params.getLong("companyId"));
		assertEquals(101L, params.getLong("empId"));
		assertEquals(midnight, params.getLong("targetDay"));
		assertEquals(10, params.getInt("pageSize"));

		ListView list = (ListView) rank.findViewById(R.id.rank_item_ptrlv);
		Adapter rows = rows(list);
		assertEquals(4, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals("李四", text(first, R.id.rank_tv_name));
		assertEquals("早到30分钟", text(first, R.id.rank_tv_content));
		assertEquals("2", text(first, R.id.praise_count));
		assertEquals("赵六", text(rows.getView(1, null, list), R.id.rank_tv_name));
		assertEquals("我  第4名", text(rank.getWindow().getDecorView(), R.id.my_rank_tv_name));
		assertEquals("1人赞了我", text(rank.getWindow().getDecorView(), R.id.my_rank_tv_content));
		assertEquals(View.VISIBLE, rank.findViewById(R.id.last_rank_rl).getVisibility());
		assertEquals("王五", text(rank.getWindow().getDecorView(), R.id.last_rank_tv_name));
		assertEquals("迟到10分钟", text(rank.getWindow().getDecorView(), R.id.last_rank_tv_content));

		// Praise of the first row.
		server.reply("signEarlyRankPraise", "{\"result\":{\"status\":\"SUCCESS\",\"msg\":\"点赞成功\"}}");
		first.findViewById(R.id.rank_praise_ll).performClick();
		server.await("signEarlyRankPraise", 1);
		params = server.params("signEarlyRankPraise");
		assertEquals(1L, params.getLong("signId"));
		assertEquals(101L, params.getLong("empId"));
		assertEquals(102L, params.getLong("targetEmpId"));
		assertEquals(midnight, params.getLong("targetDay"));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(rows.getView(0, null, list), R.id.praise_count));

		// A praise the server refuses changes no count.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		server.reply("signEarlyRankPraise", "{\"result\":{\"status\":\"ERROR\",\"msg\":\"今天已经赞过了\"}}");
		rank.findViewById(R.id.last_rank_praise_iv).performClick();
		server.await("signEarlyRankPraise", 2);
		assertEquals(103L, server.params("signEarlyRankPraise").getLong("targetEmpId"));
		assertEquals("0", text(rank.getWindow().getDecorView(), R.id.praise_count));

		// My own entry is shared through a new post.
		rank.findViewById(R.id.ranklist_top_ib_right).performClick();
		Intent share = shadowOf(rank).getNextStartedActivity();
		assertEquals(ReleaseNew.class.getName(), share.getComponent().getClassName());
		assertEquals(7, share.getIntExtra("type", 0));
		SignShareEntity entity = (SignShareEntity) share.getSerializableExtra("shareEntity");
		assertEquals("7", entity.getType());
		assertEquals(4, entity.getRank());
		assertEquals(4L, entity.getSignId());
		assertEquals("总部", entity.getSignAddress());
	}

	@Test
	public void theDurationTabAndWhoPraisedMe() throws Exception {
		signInRanking("{\"empId\":101,\"signId\":4,\"rank\":4,\"time\":60000,\"signTime\":" + now + "}");
		server.reply("getSignDurationRank", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"workTimeRankingList\":["
				+ row(101, 14, 5400000, 0) + "," + row(999, 12, 5000000, 0) + "," + row(102, 11, 3600000, 0) + "],"
				+ "\"myWorkTimeRank\":{\"empId\":101,\"signId\":14,\"rank\":1,\"time\":5400000,\"praiseCount\":2,"
				+ "\"signTime\":" + now + "}}}}");
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
		server.await("getSignEarlyRank", 1);

		rank.findViewById(R.id.layout_right_check).performClick();
		server.await("getSignDurationRank", 1);
		ListView list = (ListView) rank.findViewById(R.id.work_time_ptrlv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, rank.findViewById(R.id.rank_item_ptrlv).getVisibility());
		Adapter rows = rows(list);
		assertEquals(2, rows.getCount());
		View second = rows.getView(1, null, list);
		assertEquals("李四", text(second, R.id.rank_tv_name));
		assertEquals("1小时0分钟", text(second, R.id.rank_tv_content));
		assertEquals("我  第1名", text(rank.getWindow().getDecorView(), R.id.my_rank_tv_name));
		assertEquals("1小时30分钟", text(rank.getWindow().getDecorView(), R.id.my_rank_num));

		server.reply("signDurationRankPraise", "{\"result\":{\"status\":\"SUCCESS\",\"msg\":\"点赞成功\"}}");
		second.findViewById(R.id.rank_praise_ll).performClick();
		server.await("signDurationRankPraise", 1);
		assertEquals(11L, server.params("signDurationRankPraise").getLong("signId"));
		assertEquals(102L, server.params("signDurationRankPraise").getLong("targetEmpId"));
		assertEquals("1", text(rows.getView(1, null, list), R.id.praise_count));

		// Who praised my duration: one colleague and one stranger, who is left out.
		rank.findViewById(R.id.head_rl).performClick();
		Intent praised = shadowOf(rank).getNextStartedActivity();
		assertEquals(WorkSignPraise.class.getName(), praised.getComponent().getClassName());
		assertEquals(true, praised.getBooleanExtra("WorkSignIn", false));
		assertEquals(14L, praised.getLongExtra("signinId", 0));
		server.reply("getDurationPraiseList", "{\"result\":{\"status\":\"SUCCESS\",\"data\":{\"praiseUserIds\":[\"103\",\"999\"]}}}");
		WorkSignPraise praise = Robolectric.buildActivity(WorkSignPraise.class, praised).setup().get();
		server.await("getDurationPraiseList", 1);
		params(server.params("getDurationPraiseList"));
		assertEquals("赞我的 (1)", text(praise.getWindow().getDecorView(), R.id.actionbar_title));
		GridView grid = (GridView) praise.findViewById(R.id.member_gv);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("王五", text(grid.getAdapter().getView(0, null, grid), R.id.praise_item_name_tv));
	}

	void params(JSONObject p) throws Exception {
		assertEquals(14L, p.getLong("signId"));
		assertEquals(101L, p.getLong("targetEmpId"));
		assertEquals(midnight, p.getLong("targetDay"));
	}

	@Test
	public void onADayOffMyEntryIsNotRankedNorShared() throws Exception {
		signInRanking("{\"empId\":101,\"signId\":4,\"rank\":0,\"time\":0,\"signTime\":" + now + ",\"isWorkDay\":1}");
		RankActivity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
		server.await("getSignEarlyRank", 1);
		assertEquals("您今天休息，暂不参与排名", text(rank.getWindow().getDecorView(), R.id.my_rank_name_workday));
		assertEquals(View.GONE, rank.findViewById(R.id.my_rank_layout).getVisibility());
		assertEquals(View.GONE, rank.findViewById(R.id.ranklist_top_ib_right).getVisibility());
		assertFalse(rank.isLoading());
		assertNotEquals(0, rows((ListView) rank.findViewById(R.id.rank_item_ptrlv)).getCount());
	}
}
