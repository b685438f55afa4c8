/*
 * Drives the task detail screen through the app's own screens under Robolectric and checks what it
 * shows and where its taps lead. The first test reaches it from the task list, through the
 * progress screen, to the detail and its full member list. The second test reaches it from the
 * work circle feed. A fresh backend is started before each test and stopped after it, so tasks and
 * users added in one test do not carry over. Logins, task creation and list access come from
 * TaskFixture.
 */
package com.quarebex.bchat.Work.TaskCenter;

import static com.quarebex.bchat.Work.TaskCenter.TaskFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quarebex.bchat.Contacts.PersonalInfoActivity;
import com.quarebex.bchat.Main;
import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ShareResult;
import com.quarebex.bchat.TestSession;
import com.quarebex.bchat.Work.WorkGroupActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Task detail (list row → progress → its header → TaskDetailActivity) and its member list. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
	/**
	 * Set in setUp, stopped in tearDown, and written to by colleague to add users.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Seed data only: each test adds its own colleagues and tasks.
		backend = start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A colleague of the seed company, joined. */
	private void colleague(long id, String name) throws Exception {
		// The users row makes the person exist; the phone is built by appending the id, so 18
		// gives "13900000018".
		backend.table("users").add(new JSONObject().put("userId", id).put("userName", name)
				.put("phone", "139000000" + id).put("password", "x").put("voipAccount", "v" + id)
				.put("userIconUrl", ""));
		// The members row ties the user to company 302, department 12, so they can be picked as a
		// task member.
		backend.table("members").add(new JSONObject().put("userId", id).put("companyId", 302)
				.put("departmentId", 12).put("roleId", "0").put("status", "0"));
	}

	@Test
	public void theDetailShowsTheTaskItsPeopleAndAllItsMembers() throws Exception {
		// Three extra colleagues so that six distinct people can take part.
		colleague(18, "赵六");
		colleague(19, "钱七");
		colleague(20, "孙八");
		// Leader 16, auditor 15, members 16, 17, 18, 19, 20 and 15: six ids, which is the "6人"
		// asserted below. The task runs from one minute from now to 48 hours from now.
		task(logIn(ZHANG), "季度计划", 48 * HOUR, false, 16, 15, 16, 17, 18, 19, 20, 15);

		// LI (16) is the leader, so the task is in LI's list.
		Main li = logIn(LI);
		TaskCenter center = center(li);
		// Tapping the row's content area starts the progress screen, not the detail.
		click(row(center, "张三：季度计划").findViewById(R.id.rlContent));
		TaskScheduleAct progress = TestSession.open(center, TaskScheduleAct.class);
		click(progress.findViewById(R.id.rlDetail));
		TaskDetailActivity detail = TestSession.open(progress, TaskDetailActivity.class);
		assertEquals("季度计划", text(detail.findViewById(R.id.task_head_title_ctv), R.id.task_head_title_ctv));
		// TaskFixture.task writes the title plus "的内容" as the content.
		assertEquals("季度计划的内容", text(detail.findViewById(R.id.tvDesc), R.id.tvDesc));
		assertEquals("李四", text(detail.findViewById(R.id.tvLeader), R.id.tvLeader));
		assertEquals("张三", text(detail.findViewById(R.id.tvAuthor), R.id.tvAuthor));
		assertEquals("张三", text(detail.findViewById(R.id.tvCreater), R.id.tvCreater));
		// Counts the six member ids given at creation.
		assertEquals("6人", text(detail.findViewById(R.id.tvMNum), R.id.tvMNum));
		click(detail.findViewById(R.id.tvAuthor));
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), person.getComponent().getClassName());
		// The 0 default makes a missing friendId fail against 15, ZHANG's id.
		assertEquals(15L, person.getLongExtra("friendId", 0));

		// Six members: the last cell opens the list of all of them.
		GridView grid = (GridView) detail.findViewById(R.id.gvMembers);
		// The last adapter position is the cell that opens the full member list; a null
		// convertView makes the adapter build a fresh view.
		View more = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
		click(more.findViewById(R.id.ivHead));
		MemberListAct all = TestSession.open(detail, MemberListAct.class);
		assertEquals(6, ((GridView) all.findViewById(R.id.gvMember)).getAdapter().getCount());
		// The full list opened from the detail has no right-hand header button.
		assertEquals(View.GONE, all.findViewById(R.id.back_top_tv_right).getVisibility());

		// Seen: the task no longer counts as unread on Main.
		assertEquals(View.INVISIBLE, logIn(LI).findViewById(R.id.tvTaskUnRead).getVisibility());
	}

	@Test
	public void aTaskSharedWithTheWorkCircleOpensThereForAColleagueOutsideIt() throws Exception {
		Main zhang = logIn(ZHANG);
		TaskNew t = newTask(zhang);
		((EditText) t.findViewById(R.id.etTitle)).setText("年会筹备");
		click(t.findViewById(R.id.tvIndex3));
		((EditText) t.findViewById(R.id.et_content)).setText("订场地");
		click(t.findViewById(R.id.ivTime));
		// Result 21 is the time screen's: start one minute from now, end 48 hours from now.
		returns(t, 21, times(60000, 48 * HOUR));
		click(t.findViewById(R.id.ivPeople));
		// Leader 16, auditor 15, the only member 16; WANG (17) is left out.
		returns(t, 20, people(16, 15, 16));
		// Result 54 carries a ShareResult with type "1" and isShare "1", both strings.
		click(t.findViewById(R.id.ivShare));
		ShareResult circle = new ShareResult();
		circle.type = "1";
		circle.isShare = "1";
		returns(t, 54, new Intent().putExtra("shareResult", circle));
		click(t.findViewById(R.id.tvSave));
		// Lets the backend answer the save before another user logs in.
		TestSession.settle();

		Main wang = logIn(WANG);
		// WANG is not among the task's people, so the task centre shows no rows.
		assertEquals(0, titles(center(wang)).size());
		click(wang.findViewById(R.id.rlGroup));
		WorkGroupActivity feed = TestSession.open(wang, WorkGroupActivity.class);
		ListView posts = (ListView) feed.findViewById(R.id.listview_workgroup);
		// Position getHeaderViewsCount() is the first post after the feed's header rows.
		View post = posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts);
		assertEquals("订场地", text(post, R.id.work_group_boxdes_tv));
		// Tapping the shared task box opens the detail, even for a user outside the task.
		click(post.findViewById(R.id.work_group_box_ll));
		TaskDetailActivity detail = TestSession.open(feed, TaskDetailActivity.class);
		assertEquals("年会筹备", text(detail.findViewById(R.id.task_head_title_ctv), R.id.task_head_title_ctv));
		assertEquals("李四", text(detail.findViewById(R.id.tvLeader), R.id.tvLeader));
	}
}
