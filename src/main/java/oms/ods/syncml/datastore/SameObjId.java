package oms.ods.syncml.datastore;

public class SameObjId {
	
	public int Status;//0(the same object),1(client is new),2(server is new)
	public static final int OBJ_SAME = 0;//0(the same object)
	public static final int OBJ_CLIENT_WIN = 1;//1(client is new)
	public static final int OBJ_SERVER_WIN = 2;//2(server is new)
	
	public int Id;//the obj id in server
	
	/**
	 * Status starts as OBJ_SAME and keeps that value unless the public field is set.
	 */
	public SameObjId(int id){
		Id = id;
		Status = OBJ_SAME;
	}
	
	@Override
	public String toString(){
		// Gives only the server id, so the result can be used as an id string.
		return Integer.toString(Id);
	}
}
