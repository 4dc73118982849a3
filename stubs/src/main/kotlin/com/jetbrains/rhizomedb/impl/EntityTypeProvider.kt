// Stand-in for the host editor's entity type registration interface.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.EntityType

interface EntityTypeProvider {
  val entityTypes: List<EntityType<*>>
}
