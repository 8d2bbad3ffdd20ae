/*
 * Declares an empty type with no fields or methods.
 */
package com.belvalin.regulation.models;

public class QueryArticleByGroupRes {
}
