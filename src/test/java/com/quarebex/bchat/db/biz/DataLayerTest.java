/*
 * Checks the contact and organisation biz singletons against a database seeded in setUp with three
 * departments and five contacts. The tests cover member lists, counts, lookups by id or parent,
 * and name search. Results are compared as sorted id lists, so the order in which rows come back
 * does not matter.
 */
package com.quarebex.bchat.db.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.quarebex.bchat.App;
import com.quarebex.bchat.db.bean.DBContactsEntity;
import com.quarebex.bchat.db.bean.DBOrganizationEntity;

import com.quarebex.bchat.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The address book and organisation tables, through the biz classes on the DaoSession that
 * App.getDaoSession opens (a plain Application, so that only the data layer runs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {
	private Context context;
	private DBContactsBiz contacts;
	private DBOrganizationBiz organization;

	@Before
	public void setUp() throws Exception {
		TestSession.freshData();
		context = RuntimeEnvironment.getApplication();
		// Both biz objects are fetched after freshData, once per test.
		contacts = DBContactsBiz.getInstance(context);
		organization = DBOrganizationBiz.getInstance(context);

		// 研发部 (10) with its sub-department 测试组 (11), and 市场部 (20).
		organization.saveDataLists(Arrays.asList(
				department(10L, "研发部", null),
				department(11L, "测试组", "10"),
				department(20L, "市场部", null)));

		// Department 10 gets four contacts, and the tests expect the one who left (3) and the
		// role-"1" principal (5) to drop out of its member lists.
		List<DBContactsEntity> list = new ArrayList<DBContactsEntity>();
		list.add(contact(1L, "张三", "Z", 10L, "2", "0"));
		list.add(contact(2L, "Alice", "A", 10L, "3", "0"));
		list.add(contact(3L, "李四", "L", 10L, "2", "1")); // has left the company
		list.add(contact(4L, "王五", "W", 11L, "2", "0"));
		list.add(contact(5L, "赵六", "Z", 10L, "1", "0")); // principal
		contacts.saveDataLists(list);
	}

	@After
	public void tearDown() {
		// Closes the database and drops App's static session, so the next test opens its own.
		App.changeDaoMaster(context);
	}

	@Test
	public void savedDepartmentMembersAreReadBack() {
		// Department 10 keeps only contacts 1 and 2, and department 11 has only 王五.
		assertEquals(Arrays.asList(1L, 2L), friendIds(contacts.loadDepartmentIdObject(10L)));
		assertEquals(2, contacts.loadDepartmentIdNumber(10L));
		assertEquals(Arrays.asList(4L), friendIds(contacts.loadDepartmentIdObject(11L)));
		assertEquals(Arrays.asList(5L), friendIds(contacts.loadDepartmentPrincipal()));
		// The whole count is 4: all five contacts minus the one who left, so the principal still
		// counts.
		assertEquals(4, contacts.loadWholeDepartmentNumber());
		assertEquals("王五", contacts.loadFriendId(4L).getUserAlias());

		// One row per friend: saving the same friend again replaces it.
		DBContactsEntity renamed = contact(1L, "张三丰", "Z", 20L, "2", "0");
		contacts.saveData(renamed);
		// There are still five rows, and contact 1 has moved to department 20, so department 10
		// keeps only contact 2.
		assertEquals(5, contacts.getCount());
		assertEquals(Arrays.asList(2L), friendIds(contacts.loadDepartmentIdObject(10L)));
		assertEquals("张三丰", contacts.loadFriendId(1L).getUserAlias());

		// Only the top-level departments come back; department 11 has parent "10".
		assertEquals(Arrays.asList(10L, 20L), departmentIds(organization.loadOrganizationAllData()));
		assertEquals("测试组", organization.loadDepartName(11L));
	}

	@Test
	public void subDepartmentsAreFoundByTheirParent() {
		// The parent id is passed as a string here and as a long to the other lookups; department
		// 20 has no children, so its list is empty.
		assertEquals(Arrays.asList(11L), departmentIds(organization.loadParentDepIdObject("10")));
		assertEquals(0, organization.loadParentDepIdObject("20").size());
		assertEquals(1, organization.loadParentDepIdNumber(10L));
		assertEquals(Arrays.asList(11L), departmentIds(organization.loadparentList(10L)));
		// The first child's name, not the department's own.
		assertEquals("测试组", organization.loadDepartmentName(10L));
		// A department with no children gives null rather than a name.
		assertNull(organization.loadDepartmentName(20L));
	}

	@Test
	public void searchUsesSortLettersForOneLetterAndNamesOtherwise() {
		// One ASCII letter searches the sort letters; people who left are never found.
		assertEquals(Arrays.asList(1L, 5L), friendIds(contacts.getQueryNameData("z")));
		// Only 李四 has the letter L, and he has left, so nothing matches; the letter match ignores
		// case, as "z" found Z.
		assertEquals(Collections.<Long>emptyList(), friendIds(contacts.getQueryNameData("L")));
		// Anything else searches the names.
		assertEquals(Arrays.asList(2L), friendIds(contacts.getQueryNameData("lic")));
		assertEquals(Arrays.asList(4L), friendIds(contacts.getQueryNameData("王")));
		// All four contacts who are still present match.
		assertEquals(4, contacts.getQueryNameData("").size());
	}

	private static DBOrganizationEntity department(Long id, String name, String parentDepId) {
		DBOrganizationEntity entity = new DBOrganizationEntity();
		entity.setDepartmentId(id);
		entity.setDepartmentName(name);
		entity.setParentDepId(parentDepId);
		return entity;
	}

	private static DBContactsEntity contact(Long friendId, String alias, String sortLetters,
			Long departmentId, String roleId, String isDelete) {
		DBContactsEntity entity = new DBContactsEntity();
		entity.setFriendId(friendId);
		entity.setUserId(friendId);
		entity.setUserAlias(alias);
		entity.setSortLetters(sortLetters);
		entity.setDepartmentId(departmentId);
		entity.setRoleId(roleId);
		entity.setIsDelete(isDelete);
		// friendId also serves as userId, and each contact gets its own VoIP account built from
		// its id.
		entity.setVoipAccount("8001000" + friendId);
		return entity;
	}

	private static List<Long> friendIds(List<DBContactsEntity> list) {
		List<Long> ids = new ArrayList<Long>();
		for (DBContactsEntity entity : list) {
			ids.add(entity.getFriendId());
		}
		// The ids are sorted so that comparisons ignore the order in which the queries return
		// rows.
		Collections.sort(ids);
		return ids;
	}

	private static List<Long> departmentIds(List<DBOrganizationEntity> list) {
		List<Long> ids = new ArrayList<Long>();
		for (DBOrganizationEntity entity : list) {
			ids.add(entity.getDepartmentId());
		}
		Collections.sort(ids);
		return ids;
	}
}
