/*
 * Carries OpenAPI metadata for the generated API docs: title, version, description and contact, a
 * document-wide security requirement, an external reference link, and an HTTP Bearer scheme sent
 * in the request header.
 */
package io.ralvolin.reactor.web.autoconfigure;

import io.swagger.v3.oas.annotations.ExternalDocumentation;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Contact;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

/**
 * The class body is empty; it exists only to hold these annotations. A top-level security
 * requirement applies to every operation unless that operation declares its own.
 */
@OpenAPIDefinition(
    info = @Info(title = "服务端接口文档", version = "v1",
            description = "服务端api接口文档",
            contact = @Contact(name = "developer<dev@mail.example>")),
    security = @SecurityRequirement(name = "Authorization"),
    externalDocs = @ExternalDocumentation(description = "参考文档", url = "https://github.com/swagger-api/swagger-core/wiki/Swagger-2.X---Annotations"))
@SecurityScheme(type = SecuritySchemeType.HTTP, name = "令牌", scheme = "Bearer", in = SecuritySchemeIn.HEADER)
public class SwaggerConfiguration {


}
