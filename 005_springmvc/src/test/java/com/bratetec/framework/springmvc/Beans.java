/*
 * Provides the fixtures the MVC tests run against: an Item entity, an in-memory Items service, a
 * Jackson date serializer and four controllers built on the framework's CRUD base classes. Items
 * keeps entities in a HashMap and records the last Specification and Pageable passed to findPage.
 * Tests read the map and the recorded Pageable directly after a request to see what the
 * controllers parsed and changed. Each controller is typed on Items, whether it is service-based
 * or DAO-based, plain or REST.
 */
package com.bratetec.framework.springmvc;

import com.bratetec.framework.base.annotation.Logger;
import com.bratetec.framework.base.dao.IBaseCRUDDao;
import com.bratetec.framework.base.entity.BaseEntity;
import com.bratetec.framework.base.entity.DownloadEntity;
import com.bratetec.framework.base.service.IBaseCRUDService;
import com.bratetec.framework.commons.CesDateUtils;
import com.bratetec.framework.springmvc.converter.DownloadEntityBuilder;
import com.bratetec.framework.springmvc.support.FormModel;
import com.bratetec.framework.springmvc.support.NoModel;
import com.bratetec.framework.springmvc.support.jackson.RegisterableJacksonSerializerDeserializer;
import com.bratetec.framework.springmvc.support.token.Token;
import com.bratetec.framework.springmvc.utils.DateEditor;
import com.bratetec.framework.springmvc.web.*;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;

import javax.persistence.Id;

import org.springframework.data.domain.*;
import tk.mybatis.mapper.entity.Config;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.*;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.*;
import org.springframework.web.servlet.ModelAndView;

/** 测试用的实体、服务及控制器 */
public class Beans {

	public static class Item extends BaseEntity<Long> {
		@Id
		private Long id;
		private String name;
		private Date day;
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getDay() { return day; }
		public void setDay(Date day) { this.day = day; }
	}

	public interface ItemDao extends IBaseCRUDDao<Item, Long> {
	}

	/**
	 * Keeps items only in memory; findAll ignores its specification and returns everything.
	 */
	@Service
	public static class Items implements IBaseCRUDService<Item, Long> {
		static {
			// 通用Mapper扫描DAO时对实体做的初始化，SearchSpecification需要
			EntityHelper.initEntityNameMap(Item.class, new Config());
		}
		/**
		 * Keyed by id, so insert with an existing id replaces the entry, which is all update does.
		 */
		Map<Long, Item> map = new HashMap<Long, Item>();
		/**
		 * Last arguments given to findPage, read by tests after a search request.
		 */
		Specification<Item> spec;
		Pageable page;
		public Item insert(Item e) { map.put(e.getId(), e); return e; }
		public Item update(Item e) { return insert(e); }
		public void delete(Long id) { map.remove(id); }
		public List<Item> selectAll() { return new ArrayList<Item>(map.values()); }
		public Item selectOne(Long id) { return map.get(id); }
		public long selectCount() { return map.size(); }
		public List<Item> findAll(Specification<Item> s) { return selectAll(); }
		public Page<Item> findPage(Specification<Item> s, Pageable p) {
			spec = s;
			page = p;
			// Always returns the whole map as one page whose total is the map size, whatever p
			// asks for.
			return new PageImpl<Item>(selectAll(), p, map.size());
		}
	}

	/**
	 * Writes dates as D plus yyyyMMdd, so 2020-01-02 becomes D20200102; reading ignores the input
	 * and yields the epoch.
	 */
	@Component
	public static class DaySerializer implements RegisterableJacksonSerializerDeserializer<Date> {
		public Class<Date> getObjectType() { return Date.class; }
		public JsonSerializer<Date> getSerializer() {
			return new JsonSerializer<Date>() {
				public void serialize(Date d, JsonGenerator g, SerializerProvider p) throws IOException {
					g.writeString("D" + CesDateUtils.toString(d, "yyyyMMdd"));
				}
			};
		}
		public JsonDeserializer<Date> getDeserializer() {
			return new JsonDeserializer<Date>() {
				public Date deserialize(JsonParser p, DeserializationContext c) throws IOException {
					return new Date(0);
				}
			};
		}
	}

	/**
	 * Service-based controller under /svc; its model label appears as the first bracket in log
	 * lines.
	 */
	@Controller
	@RequestMapping("/svc")
	@Logger(model = "测试")
	public static class Svc extends BaseEntityServiceCRUDController<Item, Long, Items> {
		/**
		 * Binds Date parameters through DateEditor, so ?day=2020-01-02 fills Item.day and an
		 * unparsable date becomes a binding error.
		 */
		@InitBinder
		void init(WebDataBinder binder) { binder.registerCustomEditor(Date.class, new DateEditor()); }

		/**
		 * Returns the bound item, or the base class error payload when binding failed.
		 */
		@ResponseBody
		@RequestMapping("/day")
		public Object day(Item item, BindingResult br) { return br.hasErrors() ? setErrorMessage(br) : item; }

		@ResponseBody
		@RequestMapping("/download")
		public DownloadEntity download(String name) throws IOException {
			// Each call writes a fresh temp file containing hi; deleteOnExit removes it when the
			// JVM exits.
			File file = File.createTempFile("dl_", ".txt");
			file.deleteOnExit();
			Files.write(file.toPath(), "hi".getBytes());
			// Without a name the download is offered under the temp file's own generated name.
			return name == null ? DownloadEntityBuilder.createFileDownloadEntity(file)
					: DownloadEntityBuilder.createFileDownloadEntity(file, name);
		}

		/**
		 * Issues a token without checking one; the submit handler below requires a valid one.
		 */
		@Token(validate = false)
		@RequestMapping("/form")
		public ModelAndView form() { return new ModelAndView("v/form"); }

		@Token
		@ResponseBody
		@RequestMapping("/submit")
		public String submit() { return "ok"; }

		@Logger(action = "表单", logger = "${a.name}")
		@RequestMapping("/fm")
		public ModelAndView fm(@FormModel("form") Item a, @NoModel @FormModel("hidden") Item b) { return new ModelAndView("v/fm"); }

		@Logger(action = "记录", logger = "${op}")
		@ResponseBody
		@RequestMapping("/log")
		public String log(String op) {
			// The appended text joins the log message even when the handler then throws.
			appendLogger("+附加");
			if ("bad".equals(op)) {
				throw new IllegalStateException(op);
			}
			return op;
		}

		/**
		 * Turns logging off for this one handler.
		 */
		@Logger(log = false)
		@ResponseBody
		@RequestMapping("/nolog")
		public String nolog() { return "x"; }
	}

	/**
	 * globaldisable on the class keeps every inherited handler from logging.
	 */
	@Controller
	@RequestMapping("/rest")
	@Logger(globaldisable = true)
	public static class Rest extends BaseEntityServiceCRUDRestController<Item, Long, Items> {
	}

	@Controller
	@RequestMapping("/dao")
	public static class Dao extends BaseEntityDaoServiceCRUDController<Item, Long, ItemDao, Items> {
		/**
		 * Drops every search result, so /dao search shows an empty list while total still counts
		 * the stored item.
		 */
		@Override
		protected List<Item> afterProcessSearch(List<Item> list) { return new ArrayList<Item>(); }
	}

	@Controller
	@RequestMapping("/daoRest")
	public static class DaoRest extends BaseEntityDaoServiceCRUDRestController<Item, Long, ItemDao, Items> {
	}
}
