/*
 * Boots the form service as a Spring Boot application that scans every component under the
 * com.lc.ibps package tree. It also registers one customizer for the Jackson object mapper that
 * Spring Boot builds.
 */
package com.lc.ibps.form;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;

import com.fasterxml.jackson.databind.ser.std.NullSerializer;

import net.sf.json.JSONNull;

/**
 * 表单服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class FormApplication {

	public static void main(String[] args) {
		SpringApplication.run(FormApplication.class, args);
	}

	/**
	 * 应答中 json-lib 的 JSONNull（如表单权限 JSONObject 中无标签字段的 label）写为 null
	 */
	@Bean
	public Jackson2ObjectMapperBuilderCustomizer jsonNullAsNull() {
		// The serializer is keyed by type, so any JSONNull instance, at any nesting depth in a
		// response body, is written as the JSON literal null.
		return builder -> builder.serializerByType(JSONNull.class, NullSerializer.instance);
	}

}
