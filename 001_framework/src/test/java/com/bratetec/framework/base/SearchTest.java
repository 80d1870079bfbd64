/*
 * Exercises the two parsers the search layer relies on: SearchFilter.parse, which reads keys
 * shaped as OPERATOR_field, and SearchHelper.buildPageRequest, which turns a 1-based page number
 * and a flat sort array into a Spring Data PageRequest.
 */
package com.bratetec.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bratetec.framework.base.utils.SearchFilter;
import com.bratetec.framework.base.utils.SearchHelper;
import com.bratetec.framework.base.utils.Searchable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * 查询参数与排序参数的解析规则
 */
public class SearchTest {

	@Test
	public void parsesSearchKeysAndRefusesUnknownOperator() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("LIKE_name", "job");
		params.put("GTE_priority", "3");
		// An empty value is expected to be dropped, which is why three entries yield two filters.
		params.put("EQ_description", "");
		Map<String, SearchFilter> filters = SearchFilter.parse(params);
		assertEquals(2, filters.size());
		assertEquals("priority", filters.get("GTE_priority").getFieldName());
		assertEquals(SearchFilter.Operator.GTE, filters.get("GTE_priority").getOperator());
		// LinkedHashMap keeps insertion order, so the Chinese description lists name before
		// priority and still leaves out the empty description entry.
		assertEquals("name 包含 job，priority 大于等于 3", new Searchable(params).toStringCN());
		// Each key fails differently: no operator prefix, an operator (NE) that is not accepted,
		// and an operator with no field; in every case the exception message must start with the
		// key followed by a space.
		for (String bad : new String[] { "name", "NE_name", "EQ" }) {
			try {
				SearchFilter.parse(Collections.<String, Object>singletonMap(bad, "x"));
				fail(bad);
			} catch (IllegalArgumentException e) {
				assertEquals(bad + " ", e.getMessage().substring(0, bad.length() + 1));
			}
		}
	}

	@Test
	public void buildsPageRequestFromOrdersWithAndWithoutDirection() {
		// Page 2 comes back as pageNumber 1, so the input is 1-based. In the sort array a field
		// followed by "desc" or "ASC" takes that direction, case ignored, while "id" has no
		// direction after it and defaults to ascending.
		PageRequest request = SearchHelper.buildPageRequest(2, 10, new String[] { "name", "desc", "id", "priority", "ASC" });
		assertEquals(1, request.getPageNumber());
		assertEquals(10, request.getPageSize());
		assertEquals(Sort.Direction.DESC, request.getSort().getOrderFor("name").getDirection());
		assertEquals(Sort.Direction.ASC, request.getSort().getOrderFor("id").getDirection());
		assertEquals(Sort.Direction.ASC, request.getSort().getOrderFor("priority").getDirection());
		// With a null sort array the request carries no Sort at all, not an unsorted one.
		assertNull(SearchHelper.buildPageRequest(1, 10, null).getSort());
	}
}
