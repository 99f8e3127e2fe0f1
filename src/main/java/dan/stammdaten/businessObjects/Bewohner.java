/*
 * Person rows as Bewohner; never equal to a plain Person with the same id.
 */
package dan.stammdaten.businessObjects;

public class Bewohner extends Person
{
}
