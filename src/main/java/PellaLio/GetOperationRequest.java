package PellaLio;

/** GetOperation of a long-running operation by name. */
public class GetOperationRequest {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public byte[] serialize() {
        return com.google.longrunning.GetOperationRequest.newBuilder().setName(name).build().toByteArray();
    }
}
