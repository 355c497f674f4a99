// Stand-in API server (stubs/server), the catalogue: categories with subcategories, products with
// their cover image and media gallery, and the uploaded files served back at /api/v1/files/{id}.
package com.rallavik.credix.stubs.server

private const val MB = 1024 * 1024

private fun Store.slugFor(name: String, except: Long? = null): String {
    val base = fold(name).replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "categoria" }
    var slug = base
    var n = 2
    while (categories.any { it.slug == slug && it.id != except }) slug = "$base-${n++}"
    return slug
}

private fun Call.categoryName(parentId: Long?, except: Long?): String {
    val name = text("name", "Ingresa el nombre de la categoría.")
    if (db.categories.any { it.parentId == parentId && it.id != except && fold(it.name) == fold(name) })
        invalid("name", "Ya existe una categoría con ese nombre.")
    return name
}

/** Category and subcategory of a product: the subcategory must hang from the category. */
private fun Call.placeProduct(p: Product) {
    if (has("category_id")) p.categoryId = long("category_id")
    if (has("subcategory_id")) p.subcategoryId = long("subcategory_id")
    val cat = p.categoryId?.let { id -> db.categories.byId(id)?.takeIf { it.parentId == null } ?: invalid("category_id", "La categoría no existe.") }
    val sub = p.subcategoryId?.let { id -> db.categories.byId(id)?.takeIf { it.parentId != null } ?: invalid("subcategory_id", "La subcategoría no existe.") }
    if (sub != null && cat == null) p.categoryId = sub.parentId
    else if (sub != null && sub.parentId != cat?.id) invalid("subcategory_id", "La subcategoría no pertenece a la categoría elegida.")
}

/** Writes the body's product fields onto p (a copy), checking each. */
private fun Call.productFields(p: Product) {
    str("sku")?.let {
        val sku = text("sku", "Ingresa el SKU.")
        if (db.products.any { o -> o.id != p.id && o.sku.equals(sku, true) }) invalid("sku", "Ya existe un producto con ese SKU.")
        p.sku = sku
    }
    str("name")?.let { p.name = text("name", "Ingresa el nombre del producto.") }
    str("description")?.let { p.description = it.trim() }
    long("price_usd_cents")?.let { if (it <= 0) invalid("price_usd_cents", "El precio debe ser mayor que cero."); p.price = it }
    int("stock")?.let { if (it < 0) invalid("stock", "El stock no puede ser negativo."); p.stock = it }
    bool("is_active")?.let { p.isActive = it }
    placeProduct(p)
}

private fun Call.product(): Product = db.products.byId(id()) ?: notFound("El producto")

private fun Store.renumber(productId: Long) =
    media.filter { it.productId == productId }.sortedBy { it.position }.forEachIndexed { i, m -> m.position = i }

internal fun Router.catalogRoutes() {
    get("files/{id}", Access.PUBLIC) {
        val f = db.files[id()] ?: notFound("El archivo")
        Reply.Bytes(f.type, f.bytes)
    }

    /** The tree; a cliente or vendedor sees only active categories. */
    get("categories") {
        val all = db.categories.filter { me.role == "admin" || it.isActive }.sortedWith(compareBy({ it.sortOrder }, { fold(it.name) }))
        ok(obj("items" to all.filter { it.parentId == null }.map { p ->
            obj("id" to p.id, "name" to p.name, "slug" to p.slug, "product_count" to db.productCount(p),
                "sort_order" to p.sortOrder, "is_active" to p.isActive,
                "subcategories" to all.filter { it.parentId == p.id }.map { db.categoryJson(it) })
        }))
    }

    post("categories", Access.ADMIN) {
        val parent = long("parent_id")?.let { db.categories.byId(it) ?: invalid("parent_id", "La categoría padre no existe.") }
        if (parent?.parentId != null) invalid("parent_id", "Una subcategoría no puede tener subcategorías.")
        val name = categoryName(parent?.id, null)
        val cat = Category(db.categories.nextId(), name, db.slugFor(name), parent?.id, int("sort_order") ?: 0)
        db.categories += cat
        created(db.categoryJson(cat))
    }

    patch("categories/{id}", Access.ADMIN) {
        val cat = db.categories.byId(id()) ?: notFound("La categoría")
        val name = str("name")?.let { categoryName(cat.parentId, cat.id) }
        val order = int("sort_order")
        val active = bool("is_active")
        name?.let { cat.name = it; cat.slug = db.slugFor(it, cat.id) }
        order?.let { cat.sortOrder = it }
        active?.let { cat.isActive = it }
        ok(db.categoryJson(cat))
    }

    /** Deletes the category with its subcategories; their products stay, without that category. */
    delete("categories/{id}", Access.ADMIN) {
        val cat = db.categories.byId(id()) ?: notFound("La categoría")
        val gone = db.categories.filter { it.id == cat.id || it.parentId == cat.id }.map { it.id }.toSet()
        db.categories.removeAll { it.id in gone }
        db.products.forEach {
            if (it.categoryId in gone) { it.categoryId = null; it.subcategoryId = null }
            if (it.subcategoryId in gone) it.subcategoryId = null
        }
        Reply.Empty
    }

    /** Newest first. Only the admin sees inactive products; in_stock=true also hides them. */
    get("products") {
        var list = db.products.sortedByDescending { it.id }
        val inStock = q("in_stock") == "true"
        if (me.role != "admin" || inStock) list = list.filter { it.isActive }
        q("active")?.toBooleanStrictOrNull()?.let { a -> list = list.filter { it.isActive == a } }
        if (inStock) list = list.filter { it.stock > 0 }
        q("q")?.let { t -> val f = fold(t); list = list.filter { f in fold(it.name) || f in fold(it.sku) || f in fold(it.description) } }
        page(list.map { db.productJson(it) })
    }

    post("products", Access.ADMIN) {
        for (k in listOf("sku", "name", "price_usd_cents")) if (!has(k)) invalid(k, "Este campo es obligatorio.")
        val p = Product(db.products.nextId(), "", "", null, 0, 0, true, null, null)
        productFields(p)
        db.products += p
        created(db.productJson(p))
    }

    patch("products/{id}", Access.ADMIN) {
        val p = product().copy()
        productFields(p)
        db.products.replace(p)
        ok(db.productJson(p))
    }

    /** Deactivation: the product stays addressable (PATCH is_active=true brings it back). */
    delete("products/{id}", Access.ADMIN) {
        product().isActive = false
        ok(obj())
    }

    post("products/{id}/image", Access.ADMIN) {
        val p = product()
        val file = part("file").image() ?: invalid("file", "La imagen debe ser JPEG, PNG o WebP.")
        if (file.bytes.size > 8 * MB) invalid("file", "La imagen supera los 8 MB.")
        p.image = db.addFile(file.type, file.bytes)
        ok(obj("image_url" to db.fileUrl(p.image)))
    }

    get("products/{id}/media") {
        val p = product()
        ok(obj("items" to db.media.filter { it.productId == p.id }.sortedBy { it.position }.map { db.mediaJson(it) }))
    }

    /** An image (8 MB at most) or a video (50 MB); the type comes from the part's content type. */
    post("products/{id}/media", Access.ADMIN) {
        val p = product()
        val file = part("file")?.takeIf { it.bytes.isNotEmpty() } ?: invalid("file", "Adjunta una imagen o un video.")
        val video = file.type.orEmpty().startsWith("video/")
        if (!video && file.image() == null) invalid("file", "El archivo debe ser una imagen (PNG, JPEG, WebP) o un video MP4.")
        if (file.bytes.size > (if (video) 50 else 8) * MB) invalid("file", if (video) "El video supera los 50 MB." else "La imagen supera los 8 MB.")
        val m = Media(db.media.nextId(), p.id, db.addFile(file.type, file.bytes), if (video) "video" else "image",
            db.media.count { it.productId == p.id })
        db.media += m
        created(db.mediaJson(m))
    }

    patch("products/{id}/media/{mediaId}", Access.ADMIN) {
        val p = product()
        val m = db.media.firstOrNull { it.id == id("mediaId") && it.productId == p.id } ?: notFound("El archivo")
        int("position")?.let { pos ->
            val rest = db.media.filter { it.productId == p.id && it.id != m.id }.sortedBy { it.position }.toMutableList()
            rest.add(pos.coerceIn(0, rest.size), m)
            rest.forEachIndexed { i, x -> x.position = i }
        }
        ok(db.mediaJson(m))
    }

    delete("products/{id}/media/{mediaId}", Access.ADMIN) {
        val p = product()
        if (!db.media.removeAll { it.id == id("mediaId") && it.productId == p.id }) notFound("El archivo")
        db.renumber(p.id)
        Reply.Empty
    }
}
