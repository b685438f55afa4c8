/*
 * Mirrors a reply naming one company by id and name and listing its departments, each with a
 * default group id and name. The nested classes are static, so each can be built alone; nothing is
 * preset, so result and departmentInfo are null until filled.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.util.List;

public class ReturnUserCreateCompanyAndDepart {
	public int id;
	public int jsonrpc;
	public Result result;

	public static class Result {
		public String companyId;
		public String companyName;
		public List<DepartmentInfo> departmentInfo;

		public static class DepartmentInfo {
			public String defaultGroupId;
			public String defaultGroupName;
			public String departmentId;
			public String departmentName;
		}
	}
}
