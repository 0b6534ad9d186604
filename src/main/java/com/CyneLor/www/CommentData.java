/*
 * Plain data holder for one comment row, with every value kept as a string; CommentAdapter reads
 * these fields directly.
 */
package com.CyneLor.www;

public class CommentData {
    String PostId;
    String Post;
    String MemberId;
    String FirstName;
    String LastName;
    String Approved;
    String PostDate;
    String ChallengeId;
    String ReplyId;
    String ImageId;
    String Level;

    /**
     * The parameter order differs from the field order, because imageId comes before challengeId
     * and replyId, so callers must pass arguments in this order.
     */
    public CommentData(String postId, String post, String memberId, String firstName, String lastName, String approved, String postDate, String imageId, String challengeId, String replyId, String level) {
        PostId = postId;
        Post = post;
        MemberId = memberId;
        FirstName = firstName;
        LastName = lastName;
        Approved = approved;
        PostDate = postDate;
        ImageId = imageId;
        ChallengeId = challengeId;
        ReplyId = replyId;
        Level = level;
    }
}
