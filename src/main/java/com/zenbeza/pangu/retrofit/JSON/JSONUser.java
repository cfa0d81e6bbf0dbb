package com.zenbeza.pangu.retrofit.JSON;

/**
 * The body of UserService.editInfo. No caller fills it yet, so it has no fields.
 */
public class JSONUser {
}
