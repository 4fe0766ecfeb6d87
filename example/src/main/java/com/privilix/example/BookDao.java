/*
 * DAO for Book whose entity and key types come from its generic superclass declaration.
 */
package com.privilix.example;

import com.privilix.core.orm.hibernate.BaseHibernateDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BookDao extends BaseHibernateDaoImpl<Book, String> {
}
