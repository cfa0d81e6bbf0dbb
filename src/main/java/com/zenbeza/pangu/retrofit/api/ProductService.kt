/*
 * Retrofit endpoints for product data: the category list, paged product and help lists,
 * single-product detail and info, paged comments, and child products. Each call returns a cold
 * RxJava Observable of BaseEntity, so no request is sent until a caller subscribes. Paged calls
 * take a page number and a limit.
 */
package com.zenbeza.pangu.retrofit.api

import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.HttpConfig
import com.zenbeza.pangu.retrofit.model.Category
import com.zenbeza.pangu.retrofit.model.Comment
import com.zenbeza.pangu.retrofit.model.Product
import com.zenbeza.pangu.retrofit.model.ProductDetail

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ProductService {


    @GET(HttpConfig.Product.category_list)
    fun categoryList(): Observable<BaseEntity<List<Category>>>


    /**
     * Kotlin callers that omit limit send HttpConfig.limit. For example, list(3, 1) asks for page
     * 1 of category 3 with the configured page size.
     */
    @GET(HttpConfig.Product.list)
    fun list(@Query("categoryId") categoryId: Int, @Query("page") page: Int, @Query("limit") limit: Int = HttpConfig.limit): Observable<BaseEntity<List<Product>>>

    @GET(HttpConfig.Product.help_list)
    fun helpList(@Query("page") page: Int, @Query("limit") limit: Int = HttpConfig.limit): Observable<BaseEntity<List<Product>>>

    /**
     * detail and info both take a product id, but the response is parsed into different models:
     * Product and ProductDetail.
     */
    @GET(HttpConfig.Product.detail)
    fun detail(@Query("id") id: Int): Observable<BaseEntity<Product>>

    @GET(HttpConfig.Product.info)
    fun info(@Query("id") id: Int): Observable<BaseEntity<ProductDetail>>

    /**
     * The product is passed as productId here, while detail and info use id.
     */
    @GET(HttpConfig.Product.comment)
    fun commentList(@Query("productId") productId: Int, @Query("page") page: Int, @Query("limit") limit: Int = HttpConfig.limit): Observable<BaseEntity<List<Comment>>>

    /**
     * The child products of a trusteeship product.
     */
    @GET("/api/v1/product/child")
    fun childList(@Query("productId") productId: Int): Observable<BaseEntity<List<Product>>>
}
